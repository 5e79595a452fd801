/*
 * Contract the user plugin implements. It covers account calls (init, login, logout, exit,
 * real-name and anti-addiction), game data and scene reporting, and feature pages addressed by an
 * int that isFeatureSupported and performFeature take. It also includes the full set of Activity
 * lifecycle callbacks that the host forwards.
 */
package com.game.usdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

import java.util.HashMap;

/**
 * 用户插件接口
 */
public interface IGameUserPluginApi {
    boolean isSupportMethod(String methodName);

    void init(Context context, GameUInitListener listener);

    void login(Context context, GameULoginListener listener);

    void logout(Context context, GameULogoutListener listener);

    void reportData(GameUGameData data);

    void reportScene(String sceneNo);

    void exit(Context context, GameUExitListener listener);

    void postGiftCode(String giftCode);

    void queryAntiAddiction(Context context, GameURealNameListener listener);

    void realNameRegister();

    void onCreate(Bundle savedInstanceState);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Forwards the Activity's permission result; per Android, the two arrays are parallel, with
     * one grant result for each permission.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    boolean isFeatureSupported(int feature);

    void performFeature(int feature, GameUGoPageListener listener);

    void openWebView(String url, GameUGoPageListener listener);

    void reportEvent(int parentEventId, int childEventId, String eventName, HashMap<String, String> extra);
}
