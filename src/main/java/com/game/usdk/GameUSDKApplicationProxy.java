/*
 * Singleton that a host Application forwards its lifecycle to. It keeps the Application for
 * getApplication, and in onAppCreate it starts the H5 SDK app layer and then loads the plugin
 * configuration. getApplication returns null until onAppAttachBaseContext or onAppCreate has run.
 */
package com.game.usdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.game.usdk.xutils.tools.log.LoggerU;
import com.lanrato.h5gamessdk.ResConstant;
import com.lanrato.h5gamessdk.SQPlatformUrl;
import com.lanrato.h5gamessdk.manager.SDKAppManager;

/**
 * Application 生命周期代理：保存 Application，启动 H5 SDK 的应用层，并加载插件配置
 */
public class GameUSDKApplicationProxy {

    private static GameUSDKApplicationProxy instance;
    private Application application;

    private GameUSDKApplicationProxy() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized GameUSDKApplicationProxy getInstance() {
        if (instance == null) {
            instance = new GameUSDKApplicationProxy();
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
    }

    public void onAppCreate(Application application) {
        LoggerU.i("GameUSDKApplicationProxy onAppCreate");
        // Set again here so the field holds the application even when only onAppCreate was
        // forwarded.
        this.application = application;
        // H5 SDK 应用层初始化，同 GameSDKApplication
        SDKAppManager.getInstance().init(application, 1037, new SQPlatformUrl(), ResConstant.class);
        // 加载插件配置（config_plugins.xml）
        PluginFactory.getInstance().loadPluginInfo(application);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
    }

    public void onTerminate() {
    }
}
