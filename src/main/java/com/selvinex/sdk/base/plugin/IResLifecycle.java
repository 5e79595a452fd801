/*
 * Lets a type 9 plugin replace the host's resources, class loader, assets and base context. Each
 * hook gets the host's own value and returns the one to use.
 */
package com.selvinex.sdk.base.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * 资源生命周期插件接口
 */
public interface IResLifecycle {

    int PLUGIN_TYPE = 9;

    Resources getResources(Resources resources);

    ClassLoader getClassLoader(ClassLoader classLoader);

    AssetManager getAssets(AssetManager assetManager);

    Context attachBaseContext(Context newBase);
}
