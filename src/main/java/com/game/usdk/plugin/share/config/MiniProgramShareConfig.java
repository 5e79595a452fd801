/*
 * Mini program content with no fields of its own. Its share text is empty, so a text-based share
 * would send nothing.
 */
package com.game.usdk.plugin.share.config;

/**
 * 小程序分享，只能通过微信分享
 */
public class MiniProgramShareConfig extends BaseShareConfig {

    @Override
    public String getShareText() {
        return "";
    }

    @Override
    public String toString() {
        return "MiniProgramShareConfig{}";
    }
}
