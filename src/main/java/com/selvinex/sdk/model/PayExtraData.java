/*
 * Plain holder for the game's pay order, with public fields filled by their JSON key. No field is
 * checked here, and serverId and roleLevel stay strings although they hold numbers.
 */
package com.selvinex.sdk.model;

/**
 * 支付信息：游戏传入的订单 JSON，字段名即 JSON 键
 */
public class PayExtraData
{
    /**
     * 2 为订阅商品
     */
    public int purchaseType;
    public String cpOrderId;        // 游戏订单号
    public String productId;
    public String productName;
    public float realPayMoney;      // 支付金额
    public int radio;               // 兑换比例
    public int gameCoin;            // 游戏币数量
    public String serverId;         // 区服ID（数字）
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleType;
    public String roleLevel;        // 角色等级（数字）
    public String roleBronLevel;    // 转生次数
    public String roleLevelMTime;
    public String partyName;
    public String orderTime;
    public String sign;
    public String ext;              // 透传参数
}
