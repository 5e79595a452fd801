/*
 * Holds the configuration returned by SDK initialization, grouped into six nested config objects
 * reached through plain getters and setters. Each top-level reference stays null until its setter
 * is called, while the nested objects start with non-null defaults such as empty strings.
 * AgreementConfig is a static nested class; the other five are inner classes, so creating them
 * needs an enclosing GameURespOfInit instance.
 */
package com.game.usdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化回调
 */
public class GameURespOfInit {

    /**
     * 协议在初始化时显示
     */
    public static final int TYPE_AGREEMENT_SHOW_ON_INIT = 1;

    /**
     * 协议在登录时显示
     */
    public static final int TYPE_AGREEMENT_SHOW_ON_LOGIN = 2;

    /**
     * A getter returns null for any section whose setter was never called.
     */
    private GameURespOfInit.NoticeConfig noticeConfig;
    private GameURespOfInit.UpdateConfig updateConfig;
    private GameURespOfInit.AgreementConfig agreementConfig;
    private GameURespOfInit.AdConfig adConfig;
    private GameURespOfInit.BuglyConfig buglyConfig;
    private GameURespOfInit.DomainConfig domainConfig;

    public NoticeConfig getNoticeConfig() {
        return noticeConfig;
    }

    public void setNoticeConfig(NoticeConfig noticeConfig) {
        this.noticeConfig = noticeConfig;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
    }

    public AgreementConfig getAgreementConfig() {
        return agreementConfig;
    }

    public void setAgreementConfig(AgreementConfig agreementConfig) {
        this.agreementConfig = agreementConfig;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public BuglyConfig getBuglyConfig() {
        return buglyConfig;
    }

    public void setBuglyConfig(BuglyConfig buglyConfig) {
        this.buglyConfig = buglyConfig;
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }

    public void setDomainConfig(DomainConfig domainConfig) {
        this.domainConfig = domainConfig;
    }

    /**
     * Inner (non-static) class, created as outer.new NoticeConfig(); the same holds for
     * UpdateConfig, AdConfig, BuglyConfig and DomainConfig.
     */
    public class NoticeConfig {
        public String title = "";       //公告标题
        public String msg = "";         //公告内容
    }

    public static class AgreementConfig {
        public String title = "";       //协议标题
        public String msg = "";         //协议内容
        public String okText = "";      //同意协议的文案
        public String url = "";      //协议的链接
        public String showAgainTips = ""; //切换账号后，用户同意过不需要在提示 的文案
        /**
         * A text flag, "0" or "1", not a boolean.
         */
        public String isCheck = "1";    //0 默认不选中   1 默认选中
        /**
         * Holds TYPE_AGREEMENT_SHOW_ON_INIT (1) or TYPE_AGREEMENT_SHOW_ON_LOGIN (2); stays 1
         * unless overwritten.
         */
        public int type = TYPE_AGREEMENT_SHOW_ON_INIT;         // 1：init  2: login
    }

    public class UpdateConfig {
        public String updateMsg = "";
        public String updateUrl = "";
    }

    public class AdConfig {
        public int state = 1;
    }

    public class BuglyConfig {
        public static final int STATE_ON = 1;              //开启
        public static final int STATE_OFF = 0;            //关闭
        /**
         * Defaults to STATE_ON (1); STATE_OFF is 0.
         */
        public int state = STATE_ON;
    }

    public class DomainConfig {
        /**
         * Starts as an empty list rather than null, so it can be iterated without a null check.
         */
        public List<String> domain = new ArrayList<>();
    }


}
