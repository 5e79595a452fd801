/*
 * Plain text content. content is the shared text and desc is used only as the WeChat message
 * description. Both start as empty strings.
 */
package com.game.usdk.plugin.share.config;

/**
 * 文字分享
 */
public class TextShareConfig extends BaseShareConfig {
    private String content = "";
    private String desc = "";

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String getShareText() {
        return content;
    }

    @Override
    public String toString() {
        return "TextShareConfig{content='" + content + "', desc='" + desc + "'}";
    }
}
