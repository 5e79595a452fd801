/*
 * Collects the parameters of a share request in public string fields. The constructor fills OS,
 * user, device, package, game, role and channel values from the GameUSDK, UserInformation and
 * DataReportManager singletons, so those must be set up first. scene_type, scene_name, share_way,
 * ext and type are left null for the caller to fill.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.Date;

public class GameUShareParams {
    /**
     * Values for scene_type.
     */
    public static final String SHARE_DATA_TYPE_APP = "app";
    public static final String SHARE_DATA_TYPE_LOCAL = "local";

    public String os;
    public String scene_type;// app或者local
    public String scene_name;

    public String share_way;
    public String package_name;
    public String version_code;
    public String version_name;
    public String ext;
    public String game_id;
    public String sdk_version;
    public String uid;
    public String refer;

    public String refer_params;
    public String login_account;
    public String puid;
    public String device_code;
    public String share_timestamp;
    public String type;
    public String platform;

    public String game_server_id;
    public String game_server_name;
    public String game_role_id;
    public String game_role_name;

    public String c_game_id;

    public GameUShareParams(Context context) {
        os = "android";
        // getGameUser() is dereferenced without a check, so it must return a user when this runs.
        uid = GameUSDK.getInstance().getGameUser().getUid();
        login_account = GameUSDK.getInstance().getGameUser().getUname();
        puid = GameUSDK.getInstance().getGameUser().getPuid();
        // Null until UserInformation.initCellPhoneInfo has run.
        device_code = UserInformation.getInstance().getData_device_code();

        // Epoch seconds as text, e.g. 5,999 ms gives "5".
        share_timestamp = (new Date().getTime() / 1000) + "";

        package_name = context.getPackageName();
        version_code = LocalUtil.getPackageVersion(context);
        version_name = LocalUtil.getPackageVersionName(context);

        // Taken from getCynoNoId, the value GameUReqOfSdkConfig stores as sq_game_id, not the app
        // id.
        game_id = GameUSDK.getInstance().getCynoNoId();
        platform = GameUSDK.getInstance().getPlatformId();

        // Zone and role fields stay null when no game data has been reported.
        if (GameUSDK.getInstance().getGameUGameData() != null) {
            game_server_id = GameUSDK.getInstance().getGameUGameData().getZoneId();
            game_server_name = GameUSDK.getInstance().getGameUGameData().getZoneName();
            game_role_id = GameUSDK.getInstance().getGameUGameData().getRoleId();
            game_role_name = GameUSDK.getInstance().getGameUGameData().getRoleName();
        }

        sdk_version = "3.19.14";
        c_game_id = DataReportManager.getInstance().getGameChannel().c_game_id;

        refer = DataReportManager.getInstance().getGameChannel().referer;
        refer_params = DataReportManager.getInstance().getGameChannel().referer_param;
    }
}
