/*
 * Application entry point that forwards lifecycle callbacks to GameUSDKApplicationProxy. It
 * forwards only in the main process, unless the app's meta-data sets ALLOW_MULTIPLE_PROCESSES to
 * true. attachBaseContext runs first and reads that flag into allowMultipleProcesses. onCreate,
 * onConfigurationChanged and onTerminate then check the flag before forwarding. Each check calls
 * isMainApplication, which compares the package name with the name of the current process.
 */
package com.game.usdk;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.ace.gshell.AceApplication;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.SelfCheckManager;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.galrotor.base.common.util.ResourceUtils;

public class GameUSDKApplication extends AceApplication {

    /**
     * Defaults to false and is set only in attachBaseContext, so the later callbacks rely on that
     * method having already run.
     */
    private boolean allowMultipleProcesses;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!allowMultipleProcesses && !isMainApplication()) return;
        GameUSDKApplicationProxy.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        // The superclass and the proxy both receive this wrapped context, not the original base.
        base = ResourceUtils.createDefaultFontSizeConfigurationContext(base);
        super.attachBaseContext(base);

        AppQualityManager.init(this);
        SelfCheckManager.init(this);

        EventManager.postEvent(1001, null);

        // A missing key reads as false, which limits forwarding to the main process.
        allowMultipleProcesses = SDKTools.getMetaData(this).getBoolean("ALLOW_MULTIPLE_PROCESSES");
        try {
            MultiDex.install(this);
        } catch (Exception e) {
            Log.e("GameUSDK", "MultiDex error! please check MultiDex jar");
        }
        // This is the same gate as the other callbacks, split into two branches; a secondary
        // process forwards only when the flag is true.
        if (isMainApplication())
            GameUSDKApplicationProxy.getInstance().onAppAttachBaseContext(this, base);
        else if (allowMultipleProcesses)
            GameUSDKApplicationProxy.getInstance().onAppAttachBaseContext(this, base);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!allowMultipleProcesses && !isMainApplication()) return;
        GameUSDKApplicationProxy.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (!allowMultipleProcesses && !isMainApplication()) return;
        GameUSDKApplicationProxy.getInstance().onTerminate();
    }

    /**
     * @return 当前是否是主进程
     */
    private boolean isMainApplication() {
        boolean isMainApp = getPackageName().equals(SDKTools.getProcessName(android.os.Process.myPid()));
        LoggerU.i("isMainApp:" + isMainApp);
        return isMainApp;
    }

}
