/*
 * Reads a distribution channel id for the running app and caches the first non-empty result in a
 * static field for the rest of the process. A channel type string picks the reader: "1" uses
 * HumeSDK, "3" uses TurboHelper, and "6" reads the installed APK file with ChannelReader, trying
 * the V2 lookup before V1. Any other type, a failed read or a null context yields an empty string.
 */
package com.lanrato.h5gamessdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.branefen.baselibs.utils.Logger;
import com.kwai.monitor.payload.TurboHelper;
import com.leon.channel.reader.ChannelReader;

import java.io.File;

public class ChannelMetaData {

    private ChannelMetaData() {
    }

    /**
     * Shared cache. Once it is non-empty, getChannel returns it for every later call, whatever
     * channelType is passed.
     */
    private static String channel = "";

    public static String getChannel(Context context, String channelType) {
        if (context == null) {
            return "";
        }
        // An empty result is never cached, so a call that found nothing tries the readers again
        // next time.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        if (String.valueOf(1).equals(channelType)) {
            try {
                channel = getChannelOfJRTT(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (String.valueOf(6).equals(channelType)) {
            try {
                channel = getChannelOfTencent(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (String.valueOf(3).equals(channelType)) {
            try {
                channel = getChannelOfKS(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The type "6" reader can return null when both of its lookups return null. Setting it to
        // empty here keeps the logged and returned value non-null.
        if (channel == null) {
            channel = "";
        }
        Logger.i(String.format("CHANNEL_TYPE is %s, get CHANNEL_ID: %s", channelType, channel));

        return channel;
    }


    private static  String getChannelOfKS(Context context) {
        Logger.i("getChannelOfKS");
        String channel = "";
        try {
            channel = TurboHelper.getChannel(context);
        } catch (Exception e) {
            Logger.e("getChannelOfKS error! " + e.getMessage());
            e.printStackTrace();
        }
        return channel;
    }





    private static String getChannelOfJRTT(Context context) {
        Logger.i("getChannelOfJRTT");

        String ttChannel = "";

        try {
            ttChannel = HumeSDK.getChannel(context);

        } catch (Exception e) {
            Logger.e("getChannelOfJRTT error! " + e.getMessage());
            e.printStackTrace();
        }

        return ttChannel;
    }

    private static String getChannelOfTencent(Context context) {
        Logger.i("getChannelOfTencent");

        String txChannel = "";

        String apkPath = getApkPath(context);
        // Without an APK path there is no file to read, so this reader returns empty.
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }

        try {
            File apkFile = new File(apkPath);
            txChannel = ChannelReader.getChannelByV2(apkFile);
            // A null from the V2 lookup falls back to V1. If V2 throws instead, V1 is not tried
            // and the empty default is returned.
            if (txChannel == null) {
                txChannel = ChannelReader.getChannelByV1(apkFile);
            }

        } catch (Exception e) {
            Logger.e("getChannelOfTencent error! " + e.getMessage());
            e.printStackTrace();
        }

        return txChannel;
    }

    private static String getApkPath(Context context) {
        String apkPath = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }

            // sourceDir is the path of the installed base APK, the file the channel readers parse.
            apkPath = applicationInfo.sourceDir;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apkPath;
    }
}
