/*
 * Fills the app ids, channel code, guid, device info and Unix-second time at construction. It
 * leaves puid, pdata, ptoken and pid for the caller. getGameChannel() must be non-null.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.CommonUtils;

/**
 * 登录 token 校验请求参数，字段名即请求参数名
 */
public class GameUReqOfVerifyToken {
    public String puid;
    public String pdata;
    public String ptoken;
    public String pid;
    public String gid;
    public String sq_game_id;
    public String c_game_id;
    public String guid;
    public String device_info;
    public String sdk_version;
    public String time;
    public String sign;

    public GameUReqOfVerifyToken(Context context) {
        GameUSDK sdk = GameUSDK.getInstance();
        gid = sdk.getAppId();
        sq_game_id = sdk.getCynoNoId();
        c_game_id = sdk.getGameChannel().c_game_id;
        guid = DataReportManager.getInstance().getGUID();
        device_info = new GameUDeviceInfo(context).getDeviceInfo();
        sdk_version = "3.19.14";
        time = String.valueOf(System.currentTimeMillis() / 1000);
        // MD5 of gid, guid, time and a fixed key string joined with no separators. Unlike the init
        // signature, pid is not included, so setting pid later leaves the signature valid.
        sign = CommonUtils.getMd5EncryptionStr(gid + guid + time + "YOUR_SIGN_KEY");
    }
}
