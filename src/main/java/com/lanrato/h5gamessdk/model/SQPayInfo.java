/*
 * Mutable bean that carries one pay order from the CP's request through SDK order creation to
 * result polling. Every field starts empty (null strings, false, 0) until its setter runs. Nothing
 * here checks, converts or links the values, so whoever fills the order decides the formats. The
 * getters and setters only read and write their own field.
 */
package com.lanrato.h5gamessdk.model;

/**
 * An order the game asked to pay, kept to poll its result: the CP order fields, the SDK order
 * number and the state of the polling.
 */
public class SQPayInfo {
    private String appId;
    private String uid;
    private String gameId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String cpOrderId;
    /**
     * Kept as text, as received; this class never parses or rounds it.
     */
    private String money;
    private String subject;
    /**
     * Stored as given; no time format is enforced here.
     */
    private String orderTime;
    private String gameCoin;
    private String productId;
    private String referer;
    private String pData;
    private String extData;
    private String deviceInfo;
    /**
     * Holds the caller's signature as given; nothing here computes or checks it against the other
     * fields.
     */
    private String cpSign;
    /**
     * The SDK-side order number, kept next to cpOrderId so one object can be matched by either
     * number.
     */
    private String sqOrderId;
    /**
     * Defaults to false on a new order; only setRequest changes it.
     */
    private boolean request;
    /**
     * A long that defaults to 0; no unit or clock is fixed by this class.
     */
    private long requestTime;
    /**
     * Defaults to 0 and never changes by itself; the code that polls must store each new count
     * through setRequestCount.
     */
    private int requestCount;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getGameCoin() {
        return gameCoin;
    }

    public void setGameCoin(String gameCoin) {
        this.gameCoin = gameCoin;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getpData() {
        return pData;
    }

    public void setpData(String pData) {
        this.pData = pData;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getSqOrderId() {
        return sqOrderId;
    }

    public void setSqOrderId(String sqOrderId) {
        this.sqOrderId = sqOrderId;
    }

    public boolean isRequest() {
        return request;
    }

    public void setRequest(boolean request) {
        this.request = request;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }
}
