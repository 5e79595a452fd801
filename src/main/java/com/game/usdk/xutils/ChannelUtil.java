/*
 * Reads the channel from the installed APK, trying the v2 signing block first and the v1 format
 * only if that gives null. Any exception, or no channel in either place, yields an empty string.
 */
package com.game.usdk.xutils;

import android.content.Context;

import com.leon.channel.reader.ChannelReader;

import java.io.File;

/**
 * 读取安装包中写入的渠道号
 */
public class ChannelUtil {

    /**
     * @return 渠道号，未写入时为空串
     */
    public static String getChannel(Context context) {
        try {
            File apk = new File(context.getApplicationInfo().sourceDir);
            String channel = ChannelReader.getChannelByV2(apk);
            if (channel == null) {
                channel = ChannelReader.getChannelByV1(apk);
            }
            return channel == null ? "" : channel;
        } catch (Exception e) {
            return "";
        }
    }
}
