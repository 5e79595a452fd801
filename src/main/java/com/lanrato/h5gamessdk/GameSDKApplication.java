/*
 * Starts the SDK through SDKAppManager only in the app's main process. It passes either an
 * application handed in through setApplication or itself.
 */
package com.lanrato.h5gamessdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.AppUtil;
import com.branefen.baselibs.utils.Logger;
import com.galrotor.base.common.util.ResourceUtils;

public class GameSDKApplication extends Application {

    public Application usdkApplication ;


    @Override
    protected void attachBaseContext(Context base) {
        // The base context first goes through ResourceUtils, so the superclass stores the context
        // that call returns.
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(base));
    }

    public void setApplication(Application application){
        Logger.i("setApplication() application:" + application);
        this.usdkApplication = application ;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getCurrentPurocessName();
        // Init runs when the process name equals the package name, or when no name could be read;
        // other processes skip it.
        if (TextUtils.isEmpty(processName) || getPackageName().equals(processName)) {
            initApplication();
        }
    }

    private void initApplication(){
        Logger.i("initApplication(),application:"+usdkApplication);
        SDKAppManager.getInstance().init(usdkApplication == null ? this : usdkApplication, 1037, new SQPlatformUrl(), ResConstant.class);
    }

    private static String getCurrentPurocessName() {
        String processName = "";
        // Application.getProcessName exists from API 28; older versions look the name up by pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            processName = AppUtil.getProcessName(android.os.Process.myPid());
        }
        return processName;
    }
}
