/*
 * Builds the request that asks for SDK configuration, entirely inside the constructor. It reads
 * ids from the GameUSDK singleton, device and package details from the Context, and the GUID from
 * DataReportManager. It then stamps the time in seconds and hashes a fixed-order concatenation of
 * several fields plus SIGN_KEY into sign. Fields are public so they can be read or serialized
 * directly; toString only formats them.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DigestUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;

public class GameUReqOfSdkConfig {

    public String appid;     //平台ID
    public int gid;            //游戏id
    public int game_id;
    public int sq_game_id;

    public String fx_c_game_id;   //父渠道ID
    public String sub_game_id;    //子游戏渠道id
    public String device_info;


    private static final int PT_TYPE_ZY = 1;  //自研
    private static final int PT_TYPE_FX = 2;

    /**
     * Appended last to the string that is hashed into sign, after the timestamp.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public int pt_type;
    public String guid;
    public String pkg_name;
    public String pkg_version_name;
    public String pkg_hash;
    public String sdk_version;
    public long timestamp;
    public String sign;

    public GameUReqOfSdkConfig(Context context) {

        GameUSDK mgr = GameUSDK.getInstance();

        appid = mgr.getPlatformId();

        // Integer.parseInt throws NumberFormatException if the id is null or not numeric; gid and
        // game_id always hold the same parsed value.
        gid = Integer.parseInt(mgr.getAppId());
        game_id = Integer.parseInt(mgr.getAppId());
        sq_game_id = Integer.parseInt(mgr.getCynoNoId());


        fx_c_game_id = mgr.getChildGameId();
        sub_game_id = mgr.getChildGameId();


        device_info = new GameUDeviceInfo(context).getDeviceInfo();

        pt_type = PT_TYPE_FX; //分发SDK

        guid = DataReportManager.getInstance().getGUID();
        pkg_name = context.getPackageName();

        pkg_version_name = DeviceInfo.getAppVersionName();
        pkg_hash = CommonUtils.getApkSignatureMD5(context);

        // The same literal is also set in GameUShareParams.
        sdk_version = "3.19.14";


        // Seconds, not milliseconds: 5,999 ms becomes 5.
        timestamp = System.currentTimeMillis() / 1000;

        // Order matters and no separators are used, e.g. appid "9" followed by game_id 12
        // contributes "912"; gid, sq_game_id, pkg_version_name and sdk_version are not part of the
        // signed string.
        String signBefore = appid +
                game_id +
                guid +
                fx_c_game_id +
                sub_game_id +
                pkg_name +
                pkg_hash +
                timestamp +
                SIGN_KEY;

        // The hex digest is forced to lower case, so sign does not depend on the case DigestUtil
        // returns.
        sign = DigestUtil.md5(signBefore).toLowerCase();

    }

    @Override
    public String toString() {
        return "GameUReqOfSdkConfig{" +
                "appid='" + appid + '\'' +
                ", gid=" + gid +
                ", game_id=" + game_id +
                ", sq_game_id=" + sq_game_id +
                ", fx_c_game_id='" + fx_c_game_id + '\'' +
                ", sub_game_id='" + sub_game_id + '\'' +
                ", pt_type=" + pt_type +
                ", guid='" + guid + '\'' +
                ", pkg_name='" + pkg_name + '\'' +
                ", pkg_version_name='" + pkg_version_name + '\'' +
                ", pkg_hash='" + pkg_hash + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                '}';
    }
}
