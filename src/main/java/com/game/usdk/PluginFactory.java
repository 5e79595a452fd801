/*
 * Maps integer plugin types to class names and creates plugins by reflection. loadPluginInfo must
 * run first. It parses the assets XML into supportedPlugins or, when the file is absent or parsing
 * fails, puts the default class under types 1 and 2. initPlugin then looks up the type, loads the
 * class and calls its one-Context constructor with the SDK context.
 */
package com.game.usdk;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.game.usdk.xutils.SDKTools;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PluginFactory {
    public static final String CONFIG_FILE_NAME_PARAMS = "config_sdk.properties";
    private static final String CONFIG_FILE_NAME_PLUGS = "config_plugins.xml";
    private static final String TAG = "PluginFactory";
    private static final String PLUGIN_NODE_NAME = "plugin";
    private static final String PAY_PLUGIN_DEFAULT_CLASS_NAME = "com.game.usdk.platform.SQPlatformSDK";
    private static final String USER_PLUGIN_DEFAULT_CLASS_NAME = "com.game.usdk.platform.SQPlatformSDK";
    private static PluginFactory instance;
    /**
     * Keyed by plugin type; if a type appears twice in the XML, the last class name read wins.
     */
    private Map<Integer, String> supportedPlugins = new HashMap<>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null)
            instance = new PluginFactory();
        return instance;
    }

    private boolean isSupportPlugin(int pluginType) {
        return supportedPlugins.containsKey(pluginType);
    }

    private String getPluginName(int pluginType) {
        if (supportedPlugins.containsKey(pluginType))
            return supportedPlugins.get(pluginType);
        return null;
    }

    /**
     * Returns null for an unknown type, a missing class or any constructor failure, so callers
     * must handle null. The plugin class needs a constructor that takes exactly one Context.
     */
    public Object initPlugin(int pluginType) {
        Class<?> cl;
        try {
            if (!isSupportPlugin(pluginType)) {
                Log.e(TAG, "The config of the USDK is not support plugin type:" + pluginType);
                return null;
            }
            String pluginClassName = getPluginName(pluginType);
            Log.e(TAG, "load plugin:" + pluginClassName);
            cl = Class.forName(pluginClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            Constructor<?> con = cl.getDeclaredConstructor(Context.class);
            return con.newInstance(GameUSDK.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从assets中加载渠道配置信息
     */
    public void loadPluginInfo(Context context) {
        String xmlPlugins = SDKTools.getAssetConfigs(context, CONFIG_FILE_NAME_PLUGS);
        Log.d(TAG, "load xmlPlugins:" + xmlPlugins);
        // Only a missing config file falls back to defaults. A file that parses but lists no
        // plugin elements leaves the map empty, so every initPlugin call then returns null.
        if (xmlPlugins == null) {
            Log.e(TAG, "load *DEFAULT* SDK");
            // Load Default SDK
            resetUserAndPayPluginConfig();
            return;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xmlPlugins));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (PLUGIN_NODE_NAME.equals(tag)) {
                            // Attributes are read by position, not by name: the first must be the
                            // class name and the second the numeric type. For example, a plugin
                            // element whose attributes are a class name then "2" maps type 2 to
                            // that class.
                            String pluginName = parser.getAttributeValue(0);
                            int pluginType = Integer.parseInt(parser.getAttributeValue(1));
                            supportedPlugins.put(pluginType, pluginName);
                            Log.d(TAG, "Curr Supported Plugin: " + pluginType + "; name:" + pluginName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A bad entry, such as a non-numeric type, stops the rest of the parse. Entries
            // already put stay in the map, and types 1 and 2 are overwritten with the default
            // class.
            Log.e(TAG, "load config exception,be set *DEFAULT* SDK");
            // Load Default SDK
            resetUserAndPayPluginConfig();
        }
    }

    private void resetUserAndPayPluginConfig() {
        if (supportedPlugins != null) {
            supportedPlugins.put(1, USER_PLUGIN_DEFAULT_CLASS_NAME);
            resetPayPluginConfig();
        }
    }

    private void resetPayPluginConfig() {
        if (supportedPlugins != null) {
            supportedPlugins.put(2, PAY_PLUGIN_DEFAULT_CLASS_NAME);
        }
    }
}
