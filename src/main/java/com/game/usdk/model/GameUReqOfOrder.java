/*
 * Order request whose public field names are the request keys. The constructor fills only guid and
 * the SDK version string, so every other field, including uid, money and sign, must be set by the
 * caller. money is a float and game_coin an int, and both default to 0.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.manager.DataReportManager;

/**
 * 下单请求参数，字段名即请求参数名
 */
public class GameUReqOfOrder {
    public String uid;
    public String appid;
    public String game_id;
    public String order_no;
    public float money;
    public int game_coin;
    public String product_id;
    public String subject;
    public String actor_id;
    public String actor_name;
    public String sid;
    public String sname;
    public String ext;
    public String app_ext;
    public String pdata;
    public String time;
    public String sign;
    public String device_info;
    public String login_account;
    public String pt_type;
    public String pdata_ext;
    public String pid;
    public String ap_ext;
    public String guid;
    public String sdk_version;

    public GameUReqOfOrder(Context context) {
        guid = DataReportManager.getInstance().getGUID();
        sdk_version = "3.19.14";
    }
}
