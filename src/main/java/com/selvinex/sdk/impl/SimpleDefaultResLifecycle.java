/*
 * Identity IResLifecycle that YqSDK installs when no type 9 plugin is loaded. The host's
 * resources, class loader, assets and base context pass through untouched.
 */
package com.selvinex.sdk.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.selvinex.sdk.base.plugin.IResLifecycle;

/**
 * 默认资源生命周期插件：原样返回
 */
public class SimpleDefaultResLifecycle implements IResLifecycle {

    @Override
    public Resources getResources(Resources resources) {
        return resources;
    }

    @Override
    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    @Override
    public AssetManager getAssets(AssetManager assetManager) {
        return assetManager;
    }

    @Override
    public Context attachBaseContext(Context newBase) {
        // Returning newBase itself leaves the activity's base context as it was.
        return newBase;
    }
}
