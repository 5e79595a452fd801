/*
 * Gathers init request values at construction: ids from GameUSDK, two channel codes, the guid,
 * package and version data, encoded device info, Unix-second time, and an MD5 signature over
 * several of these. getGameChannel() is dereferenced without a check, so the channel must be
 * available first.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.LocalUtil;

/**
 * 初始化请求参数，字段名即请求参数名
 */
public class GameUInitParams {
    public String gid;
    public String game_id;
    public String sq_game_id;
    public String pid;
    public String c_game_id;
    public String pt_type;
    public String guid;
    public String package_name;
    public String version_code;
    public String version_name;
    public String sdk_version;
    public String device_info;
    public String os;
    public String time;
    public String sign;

    public GameUInitParams(Context context) {
        GameUSDK sdk = GameUSDK.getInstance();
        GameUChannel channel = sdk.getGameChannel();
        gid = sdk.getAppId();
        // Both game_id and gid take getAppId(), so the two always carry the same value.
        game_id = sdk.getAppId();
        sq_game_id = sdk.getCynoNoId();
        pid = sdk.getPlatformId();
        c_game_id = channel.c_game_id;
        pt_type = channel.pt_type;
        guid = DataReportManager.getInstance().getGUID();
        package_name = context.getPackageName();
        version_code = LocalUtil.getPackageVersion(context);
        version_name = LocalUtil.getPackageVersionName(context);
        sdk_version = "3.19.14";
        device_info = new GameUDeviceInfo(context).getDeviceInfo();
        os = "android";
        // time must be assigned before sign, because the signature reads it.
        time = String.valueOf(System.currentTimeMillis() / 1000);
        // Concatenates gid, pid, guid, time and a fixed key string with no separators, in that
        // order, and hashes the result. Changing the order or any of these values changes the
        // signature, and a null value joins in as the text "null".
        sign = CommonUtils.getMd5EncryptionStr(gid + pid + guid + time + "YOUR_SIGN_KEY");
    }
}
