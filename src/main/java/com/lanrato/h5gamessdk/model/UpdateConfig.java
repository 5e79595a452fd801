/*
 * Mutable holder for one offered update: its id, URL, message and version plus three integer
 * switches. Only the setters write the fields, and nothing is range-checked. An unset switch stays
 * 0.
 */
package com.lanrato.h5gamessdk.model;

/**
 * An update offered by the init config: downloadWay 1 downloads in the app (else the browser
 * opens the URL), updateType 0 optional and 1 forced, updateMethod 1 also offers the browser link.
 */
public class UpdateConfig {
    private String updateId;
    private String updateUrl;
    private String updateMsg;
    private String updateVersion;
    private int downloadWay;
    private int updateType;
    /**
     * Has a setter but no getter, so it is read only through isShowUpdateByBrowser.
     */
    private int updateMethod;

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public int getDownloadWay() {
        return downloadWay;
    }

    public void setDownloadWay(int downloadWay) {
        this.downloadWay = downloadWay;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setUpdateMethod(int updateMethod) {
        this.updateMethod = updateMethod;
    }

    /** Whether the dialog also offers to update through the browser. */
    public boolean isShowUpdateByBrowser() {
        // Only the exact value 1 counts. The default 0, or any other value such as 2, gives false,
        // so a config whose updateMethod was never set does not offer the browser link.
        return updateMethod == 1;
    }
}
