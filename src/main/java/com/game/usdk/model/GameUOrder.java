/*
 * Mutable order bean with plain getters and setters. Nothing here computes or checks a value; each
 * getter returns exactly what was set. The numeric fields radio, gameCoin, serverId and roleLevel
 * are ints that default to 0, realPayMoney is a float defaulting to 0.0, and subscription defaults
 * to false.
 */
package com.game.usdk.model;

/**
 * 游戏订单，gameCoin 小于 0 时按 radio * realPayMoney 计算
 */
public class GameUOrder {
    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * Held as a float, so amounts such as 0.1 are binary approximations, and sums or printed
     * values can show rounding.
     */
    private float realPayMoney;
    private int radio;
    /**
     * Defaults to 0. No method in this class derives it from radio or realPayMoney.
     */
    private int gameCoin;
    /**
     * Held as an int, while serverName is a string; the two are set independently.
     */
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String roleType;
    private String roleBronLevel;
    private String roleLevelMTime;
    private String partyName;
    /**
     * Kept as a string with no format enforced.
     */
    private String orderTime;
    /**
     * Stored as given; nothing in this class computes or checks it.
     */
    private String sign;
    private String ext;
    private String appExt;
    private String childGameId;
    private boolean subscription;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getRealPayMoney() {
        return realPayMoney;
    }

    /**
     * Any value is accepted, including zero or negative amounts.
     */
    public void setRealPayMoney(float realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getGameCoin() {
        return gameCoin;
    }

    /**
     * Stores the value as it is, including negative numbers, without deriving anything from other
     * fields.
     */
    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * No range check, so any int is accepted.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * Accepts any int level without checks.
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getRoleBronLevel() {
        return roleBronLevel;
    }

    public void setRoleBronLevel(String roleBronLevel) {
        this.roleBronLevel = roleBronLevel;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getAppExt() {
        return appExt;
    }

    public void setAppExt(String appExt) {
        this.appExt = appExt;
    }

    public String getChildGameId() {
        return childGameId;
    }

    public void setChildGameId(String childGameId) {
        this.childGameId = childGameId;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }
}
