/*
 * Plain mutable holder for the floating ball and menu settings: display switches, the ball's
 * default side and height, which menu entries to offer with their target URLs, and one red-dot
 * flag per entry. Setters store values without checks. FloatViewManager refuses to show the ball
 * while isShowFloat is false. FloatView reads floatSide once in its constructor, reads floatY once
 * when the ball is first attached, and calls hasRedDot every time it recomputes the ball's dot.
 * Changing the side or height after a ball exists therefore has no visible effect until a new
 * FloatView is built.
 */
package com.lanrato.h5gamessdk.floatview;

/**
 * 悬浮窗配置，由初始化接口下发（InitConfigManager 解析）
 */
public class FloatConfig {
    private boolean showUserInfoSettings;
    /**
     * Defaults to true, so a config that never sets it still lets the ball appear.
     */
    private boolean showFloat = true;
    /**
     * 悬浮球默认停靠边：1 左侧，其他 右侧
     */
    private int floatSide = 1;
    /**
     * 悬浮球默认纵向位置，离屏幕顶部的距离（dp）
     */
    private int floatY;
    /**
     * Entry switches default to false, so an entry stays off unless the server config turns it on.
     */
    private boolean floatShowWelfares;
    private boolean floatShowActivity;
    private boolean floatShowBBS;
    private boolean floatShowShare;
    private boolean floatShowDownload;
    private boolean floatShowWX;
    /**
     * Target addresses start as empty strings rather than null, so the getters return "" until a
     * setter runs; passing null to a setter stores null.
     */
    private String floatWalfaresQRcodeUrl = "";
    private String floatShareQrcodeUrl = "";
    private String floatActivityUrl = "";
    private String floatBbsUrl = "";
    private String floatWXUrl = "";
    /**
     * Seven red-dot flags, all false by default; hasRedDot ORs exactly these seven.
     */
    private boolean floatShowUserRedDot;
    private boolean floatShowGiftRedDot;
    private boolean floatShowNewsRedDot;
    private boolean floatShowWelfaresRedDot;
    private boolean floatShowActivityRedDot;
    private boolean floatShowBBSRedDot;
    private boolean floatShowDownloadRedDot;

    public boolean isShowUserInfoSettings() {
        return showUserInfoSettings;
    }

    public void setShowUserInfoSettings(boolean showUserInfoSettings) {
        this.showUserInfoSettings = showUserInfoSettings;
    }

    public boolean isShowFloat() {
        return showFloat;
    }

    public void setShowFloat(boolean showFloat) {
        this.showFloat = showFloat;
    }

    public int getFloatSide() {
        return floatSide;
    }

    /**
     * Any int is accepted; FloatView treats 1 as left and every other value, such as 0 or 2, as
     * right.
     */
    public void setFloatSide(int floatSide) {
        this.floatSide = floatSide;
    }

    public int getFloatY() {
        return floatY;
    }

    /**
     * Stored in dp. FloatView converts it to pixels and clamps it between 0 and the screen height
     * minus the ball size, so negative or oversized values are tolerated.
     */
    public void setFloatY(int floatY) {
        this.floatY = floatY;
    }

    public boolean isFloatShowWelfares() {
        return floatShowWelfares;
    }

    public void setFloatShowWelfares(boolean floatShowWelfares) {
        this.floatShowWelfares = floatShowWelfares;
    }

    public boolean isFloatShowActivity() {
        return floatShowActivity;
    }

    public void setFloatShowActivity(boolean floatShowActivity) {
        this.floatShowActivity = floatShowActivity;
    }

    public boolean isFloatShowBBS() {
        return floatShowBBS;
    }

    public void setFloatShowBBS(boolean floatShowBBS) {
        this.floatShowBBS = floatShowBBS;
    }

    public boolean isFloatShowShare() {
        return floatShowShare;
    }

    public void setFloatShowShare(boolean floatShowShare) {
        this.floatShowShare = floatShowShare;
    }

    public boolean isFloatShowDownload() {
        return floatShowDownload;
    }

    public void setFloatShowDownload(boolean floatShowDownload) {
        this.floatShowDownload = floatShowDownload;
    }

    public boolean isFloatShowWX() {
        return floatShowWX;
    }

    public void setFloatShowWX(boolean floatShowWX) {
        this.floatShowWX = floatShowWX;
    }

    public String getFloatWalfaresQRcodeUrl() {
        return floatWalfaresQRcodeUrl;
    }

    public void setFloatWalfaresQRcodeUrl(String floatWalfaresQRcodeUrl) {
        this.floatWalfaresQRcodeUrl = floatWalfaresQRcodeUrl;
    }

    public String getFloatShareQrcodeUrl() {
        return floatShareQrcodeUrl;
    }

    public void setFloatShareQrcodeUrl(String floatShareQrcodeUrl) {
        this.floatShareQrcodeUrl = floatShareQrcodeUrl;
    }

    public String getFloatActivityUrl() {
        return floatActivityUrl;
    }

    public void setFloatActivityUrl(String floatActivityUrl) {
        this.floatActivityUrl = floatActivityUrl;
    }

    public String getFloatBbsUrl() {
        return floatBbsUrl;
    }

    public void setFloatBbsUrl(String floatBbsUrl) {
        this.floatBbsUrl = floatBbsUrl;
    }

    public String getFloatWXUrl() {
        return floatWXUrl;
    }

    public void setFloatWXUrl(String floatWXUrl) {
        this.floatWXUrl = floatWXUrl;
    }

    public boolean isFloatShowUserRedDot() {
        return floatShowUserRedDot;
    }

    public void setFloatShowUserRedDot(boolean floatShowUserRedDot) {
        this.floatShowUserRedDot = floatShowUserRedDot;
    }

    public boolean isFloatShowGiftRedDot() {
        return floatShowGiftRedDot;
    }

    public void setFloatShowGiftRedDot(boolean floatShowGiftRedDot) {
        this.floatShowGiftRedDot = floatShowGiftRedDot;
    }

    public boolean isFloatShowNewsRedDot() {
        return floatShowNewsRedDot;
    }

    public void setFloatShowNewsRedDot(boolean floatShowNewsRedDot) {
        this.floatShowNewsRedDot = floatShowNewsRedDot;
    }

    public boolean isFloatShowWelfaresRedDot() {
        return floatShowWelfaresRedDot;
    }

    public void setFloatShowWelfaresRedDot(boolean floatShowWelfaresRedDot) {
        this.floatShowWelfaresRedDot = floatShowWelfaresRedDot;
    }

    public boolean isFloatShowActivityRedDot() {
        return floatShowActivityRedDot;
    }

    public void setFloatShowActivityRedDot(boolean floatShowActivityRedDot) {
        this.floatShowActivityRedDot = floatShowActivityRedDot;
    }

    public boolean isFloatShowBBSRedDot() {
        return floatShowBBSRedDot;
    }

    public void setFloatShowBBSRedDot(boolean floatShowBBSRedDot) {
        this.floatShowBBSRedDot = floatShowBBSRedDot;
    }

    public boolean isFloatShowDownloadRedDot() {
        return floatShowDownloadRedDot;
    }

    public void setFloatShowDownloadRedDot(boolean floatShowDownloadRedDot) {
        this.floatShowDownloadRedDot = floatShowDownloadRedDot;
    }

    /**
     * 任一菜单项有红点时，悬浮球显示红点
     */
    public boolean hasRedDot() {
        // showUserInfoSettings, showFloat and the entry switches do not count here.
        // FloatView.checkFloatRedPoint ORs this result with its own index set, so a true flag here
        // keeps the ball's dot visible even after every index is cleared through
        // updateFloatRedPointState.
        return floatShowUserRedDot || floatShowGiftRedDot || floatShowNewsRedDot || floatShowWelfaresRedDot
                || floatShowActivityRedDot || floatShowBBSRedDot || floatShowDownloadRedDot;
    }
}
