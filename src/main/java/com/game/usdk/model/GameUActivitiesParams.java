/*
 * Gathers every request value once, at construction, from the GameUSDK singleton,
 * DataReportManager and a new GameUDeviceInfo. time is in Unix seconds, for example 1700000000123
 * ms becomes "1700000000". getGameChannel() and getGameUser() are dereferenced without checks, so
 * both must be non-null before an instance is built.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;

/**
 * 活动入口请求参数，字段名即请求参数名
 */
public class GameUActivitiesParams {
    public String gid;
    public String sq_game_id;
    public String pid;
    public String c_game_id;
    public String uid;
    public String login_account;
    public String guid;
    public String device_info;
    public String sdk_version;
    public String time;

    public GameUActivitiesParams(Context context) {
        GameUSDK sdk = GameUSDK.getInstance();
        gid = sdk.getAppId();
        sq_game_id = sdk.getCynoNoId();
        pid = sdk.getPlatformId();
        c_game_id = sdk.getGameChannel().c_game_id;
        uid = sdk.getGameUser().getUid();
        login_account = sdk.getGameUser().getUname();
        guid = DataReportManager.getInstance().getGUID();
        device_info = new GameUDeviceInfo(context).getDeviceInfo();
        sdk_version = "3.19.14";
        time = String.valueOf(System.currentTimeMillis() / 1000);
    }
}
