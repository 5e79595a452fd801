/*
 * Mutable bean of role and game-state values with plain getters and setters. wrapperRoleInfo
 * copies four of these values into an event parameter map. Most values are kept as strings, but
 * dataType and roleLevel are ints, power is a long and balance is a float. Unset numeric fields
 * therefore read as 0, while unset string fields read as null.
 */
package com.game.usdk.model;

import java.util.HashMap;

/**
 * 游戏角色数据，整个对象会序列化后放入上报的 extData
 */
public class GameUGameData {
    /**
     * Stored as an int and not interpreted anywhere in this class.
     */
    private int dataType;
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    private String roleType;
    /**
     * Because this is a primitive int, wrapperRoleInfo writes "0" when the level was never set.
     */
    private int roleLevel;
    private String roleBronLevel;
    private String vipLevel;
    private String partyName;
    /**
     * Exported by wrapperRoleInfo under the key "RoleCreateTime", which, unlike the other keys,
     * starts with a capital letter.
     */
    private String roleCTime;
    private String roleLevelMTime;
    /**
     * Held as a long, so values beyond the int range fit without overflow.
     */
    private long power;
    private String ranking;
    private String powerChangeTime;
    /**
     * Held as a float, so decimal amounts are stored as binary approximations.
     */
    private float balance;
    private String totleCoin;
    private String remainCoin;
    private String consumeCoin;
    private String consumeTime;
    private String productId;
    private String productName;
    private String productPrice;
    /**
     * Kept as an opaque string and only stored and returned here.
     */
    private String pdata;
    private String extData;

    /**
     * 把角色信息加入事件参数
     */
    public HashMap<String, String> wrapperRoleInfo(HashMap<String, String> extra) {
        // A null map is replaced with a new one, so the result is never null. A non-null map is
        // changed in place and the same instance is returned.
        if (extra == null) {
            extra = new HashMap<>();
        }
        // put overwrites existing keys, unlike GameUChannel's putIfAbsent, and a null roleId,
        // roleName or roleCTime is stored as a null value. Example: roleLevel 35 becomes "35".
        extra.put("roleId", roleId);
        extra.put("roleName", roleName);
        extra.put("RoleCreateTime", roleCTime);
        extra.put("roleLevel", String.valueOf(roleLevel));
        return extra;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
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

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * Accepts any int, including negative values, with no range check.
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleBronLevel() {
        return roleBronLevel;
    }

    public void setRoleBronLevel(String roleBronLevel) {
        this.roleBronLevel = roleBronLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public long getPower() {
        return power;
    }

    /**
     * Accepts any long value.
     */
    public void setPower(long power) {
        this.power = power;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getPowerChangeTime() {
        return powerChangeTime;
    }

    public void setPowerChangeTime(String powerChangeTime) {
        this.powerChangeTime = powerChangeTime;
    }

    public float getBalance() {
        return balance;
    }

    /**
     * Accepts any float; the getter returns it unchanged.
     */
    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getTotleCoin() {
        return totleCoin;
    }

    public void setTotleCoin(String totleCoin) {
        this.totleCoin = totleCoin;
    }

    public String getRemainCoin() {
        return remainCoin;
    }

    public void setRemainCoin(String remainCoin) {
        this.remainCoin = remainCoin;
    }

    public String getConsumeCoin() {
        return consumeCoin;
    }

    public void setConsumeCoin(String consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    public String getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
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

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
