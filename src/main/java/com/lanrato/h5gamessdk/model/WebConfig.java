/*
 * Bag of public mutable fields describing how one web page is shown. Unset values stay null, 0 or
 * false.
 */
package com.lanrato.h5gamessdk.model;

/**
 * 网页页面的参数，来自启动 Intent 和 URL 中的标记
 */
public class WebConfig {
    public String url;
    public String navTitle;
    public int pageStyle;
    public boolean isForce;
    public boolean isProcessWebToDialog;
    public boolean isSupportDialogWeb;
    public boolean isShowNav;
    public boolean isFullScreen;
    public boolean isForPay;
    public boolean isSupportBackClose;
    /**
     * The name is kept as spelled by the code that reads it.
     */
    public boolean isExitConform;

    /**
     * Prints every field, quoting the two strings, which shows null as 'null'.
     */
    @Override
    public String toString() {
        return "WebConfig{url='" + url + "', navTitle='" + navTitle + "', pageStyle=" + pageStyle
                + ", isForce=" + isForce + ", isProcessWebToDialog=" + isProcessWebToDialog
                + ", isSupportDialogWeb=" + isSupportDialogWeb + ", isShowNav=" + isShowNav
                + ", isFullScreen=" + isFullScreen + ", isForPay=" + isForPay
                + ", isSupportBackClose=" + isSupportBackClose + ", isExitConform=" + isExitConform + "}";
    }
}
