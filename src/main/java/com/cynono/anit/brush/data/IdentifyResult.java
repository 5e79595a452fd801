/*
 * Plain holder for a captcha outcome, filled through setters and read through getters with no
 * checks, so any string field may be null. ret is 0 when it was never set, the same value the
 * class comment gives for a pass. toString includes every field, the ticket and randStr among
 * them.
 */
package com.cynono.anit.brush.data;

/**
 * 图形验证结果：ret 0 为通过，appId、ticket、randStr 随业务请求提交校验
 */
public class IdentifyResult {

    private int ret;
    private String appId;
    private String ticket;
    private String randStr;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getRandStr() {
        return randStr;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }

    @Override
    public String toString() {
        return "IdentifyResult{ret=" + ret + ", appId='" + appId + "', ticket='" + ticket + "', randStr='" + randStr + "'}";
    }
}
