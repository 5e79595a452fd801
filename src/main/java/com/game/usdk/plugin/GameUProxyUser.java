/*
 * Forwards user account, reporting and Activity lifecycle calls to one user plugin held by a
 * process-wide singleton. The plugin comes from initPlugin, which loads it through PluginFactory,
 * or from setUserPlugin. Every forwarding method first runs checkUserPlugin. While no plugin is
 * present, each call only logs an error and does nothing, and isFeatureSupported returns false.
 */
package com.game.usdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.PluginFactory;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

import java.util.HashMap;

/**
 * 用户插件代理类
 */
public class GameUProxyUser implements IGameUserPluginApi {
    public static String TAG = GameUProxyUser.class.getSimpleName();

    /**
     * Replaced by initPlugin or setUserPlugin; every forwarding method reads it only after
     * checkUserPlugin confirms it is non-null.
     */
    private IGameUserPluginApi userPlugin;

    private static GameUProxyUser instance;

    private GameUProxyUser(){
    }

    /**
     * Lazy singleton whose method lock stops two threads calling it first from each building an
     * instance, each with its own plugin.
     */
    public synchronized static GameUProxyUser getInstance() {
        if(instance ==null){
            instance = new GameUProxyUser();
        }
        return instance;
    }

    /**
     * Lets a caller install a plugin directly, skipping PluginFactory; passing null returns the
     * proxy to its logging no-op state.
     */
    public void setUserPlugin(IGameUserPluginApi userPlugin) {
        this.userPlugin = userPlugin;
    }

    /**
     * Unlike isSupportMethod below, which returns false without consulting anything, this
     * delegates to the plugin's own isSupportMethod; with no plugin loaded it answers false.
     */
    public boolean isSupport(String method) {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(method);
    }

    public void initPlugin() {
        // Asks the factory for plugin 1, overwriting any plugin set earlier. The cast throws if
        // another type comes back, and a null result is only logged, by checkUserPlugin.
        this.userPlugin = (IGameUserPluginApi)PluginFactory.getInstance().initPlugin(1);
        checkUserPlugin();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    /**
     * Initialization is forwarded only when a plugin is present; without one the initListener is
     * never called, so a caller waiting on it gets no notification.
     */
    @Override
    public void init(final Context activity, final GameUInitListener initListener) {
        if (checkUserPlugin()) {
            userPlugin.init(activity, initListener);
        }
    }

    /**
     * Shared guard for every forwarding method: true when a plugin is loaded, otherwise it logs an
     * error and returns false, so an unloaded proxy logs once per call instead of throwing
     * NullPointerException.
     */
    private boolean checkUserPlugin() {
        if (userPlugin == null) {
            Log.e(TAG,"initPlugin , Plugin is NULL,Don't support [User] Plugin,use DEFAULT");
            return false;
        }
        return true;
    }

    @Override
    public void login(Context context,GameULoginListener loginListener) {
        if (checkUserPlugin()) {
            userPlugin.login(context,loginListener);
        }
    }

    @Override
    public void logout(Context context, GameULogoutListener logoutListener) {
        if (checkUserPlugin()) {
            userPlugin.logout(context, logoutListener);
        }
    }

    @Override
    public void reportData(GameUGameData data) {
        if (checkUserPlugin()) {
            userPlugin.reportData(data);
        }
    }

    @Override
    public void reportScene(String params) {
        if (checkUserPlugin()) {
            userPlugin.reportScene(params);
        }
    }

    @Override
    public void exit(Context activity, GameUExitListener exitListener) {
        if (checkUserPlugin()) {
            userPlugin.exit(activity,exitListener);
        }
    }

    @Override
    public void postGiftCode(String giftCode) {
        if (checkUserPlugin()) {
            userPlugin.postGiftCode(giftCode);
        }
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        if (checkUserPlugin()) {
            userPlugin.queryAntiAddiction(context, listener);
        }
    }

    @Override
    public void realNameRegister() {
        if (checkUserPlugin()) {
            userPlugin.realNameRegister();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (checkUserPlugin()) {
            // This overload has no Activity, so the plugin's two-argument onCreate is called with
            // a null Activity.
            userPlugin.onCreate(null,savedInstanceState);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (checkUserPlugin()) {
            userPlugin.onCreate(activity,savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if (checkUserPlugin()) {
            userPlugin.onStart();
        }
    }

    @Override
    public void onPause() {
        if (checkUserPlugin()) {
            userPlugin.onPause();
        }
    }

    @Override
    public void onResume() {
        if (checkUserPlugin()) {
            userPlugin.onResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (checkUserPlugin()) {
            userPlugin.onNewIntent(intent);
        }
    }

    @Override
    public void onStop() {
        if (checkUserPlugin()) {
            userPlugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (checkUserPlugin()) {
            userPlugin.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        if (checkUserPlugin()) {
            userPlugin.onRestart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkUserPlugin()) {
            userPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (checkUserPlugin()) {
            userPlugin.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (checkUserPlugin()) {
            userPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns false with no plugin, so callers can test a feature before performFeature without
     * checking plugin presence themselves.
     */
    @Override
    public boolean isFeatureSupported(int feature) {
        if (checkUserPlugin()) {
            return userPlugin.isFeatureSupported(feature);
        }
        return false;
    }

    @Override
    public void performFeature(int feature, GameUGoPageListener listener) {
        if (checkUserPlugin()) {
            userPlugin.performFeature(feature, listener);
        }
    }

    @Override
    public void openWebView(String url, GameUGoPageListener listener) {
        if(checkUserPlugin()) {
            userPlugin.openWebView(url, listener);
        }
    }

    @Override
    public void reportEvent(int event, int paramValue, String eventName, HashMap<String, String> paramMap) {
        if (checkUserPlugin()) {
            userPlugin.reportEvent(event, paramValue,eventName, paramMap);
        }
    }
}
