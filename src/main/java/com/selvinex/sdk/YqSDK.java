/*
 * Process-wide singleton that reads the plugin list from the app's assets, makes each named class
 * and keeps it by type. It also serves the plugins, the result listener and the activity-callback
 * manager. Call setContext or doInit before isSupportSDK, because the config is read through the
 * stored Activity. doInit swaps in the configured plugins, and destroy puts the logging defaults
 * back and releases the Activity and the callback, while the result listener keeps its callbacks.
 */
package com.selvinex.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.Xml;

import com.selvinex.sdk.base.plugin.IPay;
import com.selvinex.sdk.base.plugin.IResLifecycle;
import com.selvinex.sdk.base.plugin.IUser;
import com.selvinex.sdk.impl.ActivityCallbackMgr;
import com.selvinex.sdk.impl.MyResultListener;
import com.selvinex.sdk.impl.SimpleDefaultPay;
import com.selvinex.sdk.impl.SimpleDefaultResLifecycle;
import com.selvinex.sdk.impl.SimpleDefaultUser;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the plugins that the app's assets/yq_plugin_config.xml names (class name and plugin type:
 * 1 user, 2 pay, 9 resource lifecycle; each class has a constructor taking the Activity, and a
 * class named for several types is made once) and holds them with the result listener and the
 * activity-callback manager. Until a plugin is loaded, a default one that only logs stands in.
 */
public class YqSDK {

    private static final String CONFIG_FILE = "yq_plugin_config.xml";
    /**
     * Created on the first getInstance and kept for the life of the process; destroy clears its
     * state but not the instance.
     */
    private static YqSDK instance;

    private Activity context;
    private final MyResultListener myResultListener = new MyResultListener();
    private final ActivityCallbackMgr activityCallbackMgr = new ActivityCallbackMgr();
    private IUser userPlugin;
    private IPay payPlugin;
    private IResLifecycle resLifecyclePlugin;

    private YqSDK() {
        // Installing the defaults first means the plugin getters never return null, even before
        // doInit.
        resetPlugins();
    }

    public static YqSDK getInstance() {
        if (instance == null) {
            instance = new YqSDK();
        }
        return instance;
    }

    public void setContext(Activity activity) {
        context = activity;
    }

    public Activity getContext() {
        return context;
    }

    /**
     * True when the config names a user plugin whose class is in the app.
     */
    public boolean isSupportSDK() {
        // Reads and parses the config file again on every call.
        String userPluginName = getPluginConfig().get(IUser.PLUGIN_TYPE);
        if (userPluginName == null) {
            return false;
        }
        try {
            // Only checks that the class can be loaded; it neither makes the class nor checks that
            // it implements IUser.
            Class.forName(userPluginName);
            return true;
        } catch (ClassNotFoundException e) {
            YqLog.e("YqSDK", "user plugin not found: " + userPluginName);
            return false;
        }
    }

    /**
     * Makes the configured plugins; a plugin that cannot be made throws, which init reports as
     * its failure.
     */
    public void doInit(Activity activity) throws Exception {
        context = activity;
        SparseArray<String> config = getPluginConfig();
        // Maps class name to instance, so the same class named for types 1 and 2 is made once and
        // serves as both IUser and IPay.
        Map<String, Object> made = new HashMap<>();
        for (int i = 0; i < config.size(); i++) {
            String name = config.valueAt(i);
            Object plugin = made.get(name);
            if (plugin == null) {
                plugin = SDKTools.newInstance(name, activity);
                made.put(name, plugin);
            }
            YqLog.d("YqSDK", "plugin " + config.keyAt(i) + ": " + name);
            // Types come in ascending order (1, 2, 9). A type other than these still has its class
            // made but is not kept. A class that lacks the interface for its type throws
            // ClassCastException here. A type missing from the config keeps its earlier plugin,
            // because doInit does not reset first.
            switch (config.keyAt(i)) {
                case IUser.PLUGIN_TYPE:
                    userPlugin = (IUser) plugin;
                    break;
                case IPay.PLUGIN_TYPE:
                    payPlugin = (IPay) plugin;
                    break;
                case IResLifecycle.PLUGIN_TYPE:
                    resLifecyclePlugin = (IResLifecycle) plugin;
                    break;
                default:
                    break;
            }
        }
    }

    private SparseArray<String> getPluginConfig() {
        SparseArray<String> config = new SparseArray<>();
        // A missing file, or a null context, fails inside the try and is logged, leaving an empty
        // config. Any exception later in the parse keeps what was read up to that point.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    // <plugin type="2" name="a.b.Pay"/> stores 2 → a.b.Pay. A repeated type keeps
                    // the later name, and a missing or non-numeric type throws
                    // NumberFormatException, which ends the parse.
                    config.put(Integer.parseInt(parser.getAttributeValue(null, "type")),
                            parser.getAttributeValue(null, "name"));
                }
            }
        } catch (Exception e) {
            YqLog.e("YqSDK", "no plugin config: " + e);
        }
        return config;
    }

    private void resetPlugins() {
        userPlugin = new SimpleDefaultUser();
        payPlugin = new SimpleDefaultPay();
        resLifecyclePlugin = new SimpleDefaultResLifecycle();
    }

    /**
     * Drops the plugins, the activity callback and the activity.
     */
    public void destroy() {
        resetPlugins();
        // Null makes the manager swap in its no-op adapter rather than store null.
        activityCallbackMgr.setActivityCallback(null);
        context = null;
    }

    public MyResultListener getMyResultListener() {
        return myResultListener;
    }

    public IUser getUserPlugin() {
        return userPlugin;
    }

    public IPay getPayPlugin() {
        return payPlugin;
    }

    public IResLifecycle getResLifecyclePlugin() {
        return resLifecyclePlugin;
    }

    public ActivityCallbackMgr getActivityCallbackMgr() {
        return activityCallbackMgr;
    }

    public void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current message
        // and not inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Uri getUri(Activity activity, String authority, File file) {
        // Delegates to whichever user plugin is current; before doInit that is the default one.
        return userPlugin.getUriForFile(activity, authority, file);
    }
}
