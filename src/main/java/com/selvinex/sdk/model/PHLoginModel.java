/*
 * Holds the fields of a login result: game and channel identifiers, user and session ids, tokens,
 * and per-account flags and nicknames. It has no methods and every field is public, so the code
 * that fills it decides what is valid. Unassigned Strings stay null and the two ints stay 0.
 */
package com.selvinex.sdk.model;

public class PHLoginModel
{
    public int gameId;
    public int channelId;
    public String uid;//渠道用户id

    public String SID;//本次登录请求记录id

    public String token;//验证登录是否有效token

    public String afid;
    public String pid;
    public String sign;
    public String timeStamp;
    public String clientId;

    /**
     * The only field with a default, and it keeps "android" unless overwritten.
     */
    public String device = "android";

    // gameId是后台给出的参数
    public String appID;
    public String cynoNoId;
    /**
     * appId and appID differ only in case, and Java treats them as two independent fields, so
     * setting one leaves the other unchanged.
     */
    public String appId;
    public String gameToken; //登录验证瞬时token 每次登陆之后都会刷新，每次接口调用会在响应的时候刷新

    public String msg;

    //确认领取登录奖励是否可领取标志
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


    /**
     * Like the bind flags above, these are plain Strings that stay null until assigned. The flags
     * therefore need text comparison, such as with "true", not a boolean test.
     */
    public String fb_name;//fb昵称
    public String gp_name;//gp昵称
    public String line_name;//line昵称
    public String naver_name;//naver昵称
    public String tw_name;//tw昵称
    public String upgrade_name;//原账号的用户名称或昵称

    //登录成功返回的参数
    public String uniqueId;
    public String android_sdk_info;
    public String area;
    public String userType;

    public String uname;
}
