/*
 * Carries one report of player and game data. It holds an event kind in dataType, the account and
 * world the report belongs to, role details such as name, level and power, coin and product
 * figures, and free-form event key, value and content. The constructor fills several optional
 * String fields with "" or "0", while identifiers such as roleId, serverId and openId start as
 * null. Most data sits in private fields behind plain getters and setters that store values
 * without checks. A second block of public fields repeats most field names of PHLoginModel and is
 * read and written directly.
 */
package com.selvinex.sdk.model;

/**
 * 用户扩展数据
 */

public class UserExtraData
{
    /**
     * eventId and eventParentId are plain ints that stay 0 until set.
     */
    private int eventId;
    private int eventParentId;
    private int worldId;            // 传频道ID、服务器ID或者是区服ID
    private int accountType;        // 账号类型：0：海外用户，1：大陆用户，2：微信用户 3.渠道用户
    private int dataType;          // 1.开始游戏 2.角色升级 3.账号切换登录 4.新增账号 5.登录 6.登出 7.上报事件
    // 8.设置GPU模式 9.购买 10.加载上报 11.开始游戏并上报数据
    // 12.设置用户属性 13.开始播放视频 14.结束播放视频 15.广告播放事件 16.移动到后台 17.回到前台 18.钻石消耗（部分游戏需要） 19.玩家等级升级（部分游戏需要）
    private String openId;          // 渠道用户ID
    /**
     * serverId is a String kept apart from the int worldId; setting one does not update the other.
     */
    private String serverId;        // 服务器ID
    private String roleId;
    private String roleName;
    private String roleType;        //职业类型
    private String roleLevel;
    /**
     * Public even though it also has a getter and setter, so code can change it without calling
     * setRoleBronLevel. The constructor sets it to "0".
     */
    public String roleBronLevel;   //转生次数
    /**
     * A float keeps about seven significant digits: setBalance(123456.78f) stores 123456.78125, so
     * large balances lose precision in the cents.
     */
    private float balance;         // 账号余额
    private String diamonds;
    private String vipLevel;
    private String eventName;
    private String eventContent;
    /**
     * Public like roleBronLevel, and the constructor does not set it, so it stays null until
     * assigned.
     */
    public String partyName;
    private String eventKey;
    private String eventValue;
    private String serverName;     // 服务器名字
    private String roleCTime;      // 角色创建时间
    private String roleLevelMTime; // 角色等级变化时间
    private String power;          // 角色战力
    private String extData;        // 扩展消息字段
    private String deviceOS;       // (1或者2)1:iOS; 2:Android; 3:其他;
    private String totleCoin;      // 总金币
    private String consumeCoin;    // 消费金币数量
    private String consumeTime;    // 消费金币时间
    private String productId;      // 商品ID
    private String productName;    // 商品名字
    private String productPrice;   // 商品价格
    private String remainCoin;     // 剩余的币的数量
    private String ranking;        // 名次
    /**
     * Each time field is independent of the value it describes. Setting power does not update
     * powerChangeTime, and setting roleLevel does not update roleLevelMTime.
     */
    private String powerChangeTime;// 角色战力变化时间
    private String sceneId;
    /**
     * Stays 0 until setAdBehaviorEvent is called.
     */
    private int adBehaviorEvent;

    public UserExtraData()
    {
        // The defaults below replace null with "" or "0". openId, serverId, roleId, roleName,
        // roleLevel, diamonds, vipLevel, eventName, eventContent, partyName, eventKey, eventValue,
        // serverName, roleCTime, roleLevelMTime and sceneId are not set here and stay null.
        this.roleType = "";
        this.roleBronLevel = "0";
        this.power = "0";
        this.extData = "";
        // deviceOS starts as "1" and changes only through setDeviceOS.
        this.deviceOS = "1";
        this.totleCoin = "0";
        this.consumeCoin = "0";
        this.consumeTime = "";
        this.productId = "";
        this.productName = "";
        this.productPrice = "";
        // remainCoin and ranking start as an empty string, while totleCoin and consumeCoin start
        // as "0". Code that parses these as numbers must handle the empty case as well.
        this.remainCoin = "";
        this.ranking = "";
        this.powerChangeTime = "";
    }

    public int getEventId()
    {
        return eventId;
    }

    public void setEventId(int eventId)
    {
        this.eventId = eventId;
    }

    public int getEventParentId()
    {
        return eventParentId;
    }

    public void setEventParentId(int eventParentId)
    {
        this.eventParentId = eventParentId;
    }

    public int getWorldId()
    {
        return worldId;
    }

    public void setWorldId(int worldId)
    {
        this.worldId = worldId;
    }

    public int getAccountType()
    {
        return accountType;
    }

    public void setAccountType(int accountType)
    {
        this.accountType = accountType;
    }


    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public int getDataType()
    {
        return dataType;
    }

    public void setDataType(int dataType)
    {
        // Any int is accepted. The default 0 matches none of the kinds listed on the field.
        this.dataType = dataType;
    }


    public String getServerId()
    {
        return serverId;
    }

    public void setServerId(String serverId)
    {
        this.serverId = serverId;
    }

    public String getRoleId()
    {
        return roleId;
    }

    public void setRoleId(String roleId)
    {
        this.roleId = roleId;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public String getRoleLevel()
    {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel)
    {
        this.roleLevel = roleLevel;
    }

    public String getDiamonds()
    {
        return diamonds;
    }

    public void setDiamonds(String diamonds)
    {
        this.diamonds = diamonds;
    }

    public String getVipLevel()
    {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel)
    {
        this.vipLevel = vipLevel;
    }

    public String getEventName()
    {
        return eventName;
    }

    public void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public String getEventKey()
    {
        return eventKey;
    }

    public void setEventKey(String eventKey)
    {
        this.eventKey = eventKey;
    }

    public String getEventValue()
    {
        return eventValue;
    }

    public void setEventValue(String eventValue)
    {
        this.eventValue = eventValue;
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public String getPartyName()
    {
        return partyName;
    }

    public void setPartyName(String partyName)
    {
        this.partyName = partyName;
    }

    public String getRoleType()
    {
        return roleType;
    }

    public void setRoleType(String roleType)
    {
        this.roleType = roleType;
    }

    public float getBalance()
    {
        return balance;
    }

    public void setBalance(float balance)
    {
        this.balance = balance;
    }


    public String getRoleBronLevel()
    {
        return roleBronLevel;
    }

    public void setRoleBronLevel(String roleBronLevel)
    {
        this.roleBronLevel = roleBronLevel;
    }

    public String getPower()
    {
        return power;
    }

    public void setPower(String power)
    {
        this.power = power;
    }

    public String getRoleCTime()
    {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime)
    {
        this.roleCTime = roleCTime;
    }

    public String getRoleLevelMTime()
    {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime)
    {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getExtData()
    {
        return extData;
    }

    public void setExtData(String extData)
    {
        this.extData = extData;
    }

    public String getDeviceOS()
    {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS)
    {
        this.deviceOS = deviceOS;
    }

    public String getTotleCoin()
    {
        return totleCoin;
    }

    public void setTotleCoin(String totleCoin)
    {
        this.totleCoin = totleCoin;
    }

    public String getConsumeCoin()
    {
        return consumeCoin;
    }

    public void setConsumeCoin(String consumeCoin)
    {
        this.consumeCoin = consumeCoin;
    }

    public String getConsumeTime()
    {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime)
    {
        this.consumeTime = consumeTime;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public String getProductPrice()
    {
        return productPrice;
    }

    public void setProductPrice(String productPrice)
    {
        this.productPrice = productPrice;
    }

    public String getRemainCoin()
    {
        return remainCoin;
    }

    public void setRemainCoin(String remainCoin)
    {
        this.remainCoin = remainCoin;
    }

    public String getRanking()
    {
        return ranking;
    }

    public void setRanking(String ranking)
    {
        this.ranking = ranking;
    }

    public String getPowerChangeTime()
    {
        return powerChangeTime;
    }

    public void setPowerChangeTime(String powerChangeTime)
    {
        this.powerChangeTime = powerChangeTime;
    }

    /**
     * Public login fields that are accessed directly without accessors. Among them, only device
     * has a default.
     */
    public String appID;
    public String device = "android";
    public String uid;
    public String token;
    public String uname;
    public String timeStamp;
    /**
     * gameId and channelId are Strings here, while PHLoginModel declares them as int, so copying
     * between the two classes needs a conversion.
     */
    public String gameId;
    public String cynoNoId;
    public String channelId;
    public String afid;
    public String pid;
    public String clientId;
    public String SID;
    public String sign;
    public String msg;
    public String remark;
    //玩家是否在（预约）进行预注册过该游戏，游戏内根据该字段显示预注册奖励注册引导。（“true”:可根据活动内容领取预注册奖励，“false”:活动已结束或已领取该预注册奖励）
    public String fromPreRegister;
    //玩家在使用渠道包之前已经登录过渠道内游戏的标识,true:登录过，false：没登录过
    public String is_upgrade;
    //玩家在使用渠道包之前已经在渠道中绑定fb的标识，true:绑定过，false：没绑定过

    public String is_fb_bind;
    //玩家在使用渠道包之前已经在渠道中绑定gp的标识，true:绑定过，false：没绑定过
    public String is_gp_bind;
    //玩家在使用渠道包之前已经在渠道中绑定Twitter的标识，true:绑定过，false：没绑定过
    public String is_tw_bind;
    //玩家在使用渠道包之前已经在渠道中绑定Line的标识，true:绑定过，false：没绑定过
    public String is_line_bind;
    //玩家在使用渠道包之前已经在渠道中绑定naver的标识，true:绑定过，false：没绑定过
    public String is_naver_bind;
    //fb昵称
    public String fb_name;
    //gp昵称
    public String gp_name;
    //line昵称
    public String line_name;
    //naver昵称
    public String naver_name;
    //tw昵称
    public String tw_name;
    //原账号的用户名称或昵称
    public String upgrade_name;
    //登录成功返回的参数
    public String uniqueId;
    public String area;
    public String android_sdk_info;
    public String userType;


    public String getSceneId()
    {
        return sceneId;
    }

    public void setSceneId(String sceneId)
    {
        this.sceneId = sceneId;
    }

    public int getAdBehaviorEvent()
    {
        return adBehaviorEvent;
    }

    public void setAdBehaviorEvent(int adBehaviorEvent)
    {
        this.adBehaviorEvent = adBehaviorEvent;
    }

    public String getEventContent()
    {
        return eventContent;
    }

    public void setEventContent(String eventContent)
    {
        // The constructor does not set eventContent, so getEventContent returns null until this
        // setter runs.
        this.eventContent = eventContent;
    }
}
