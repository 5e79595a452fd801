/*
 * Builds a JSON report of user actions together with app, device and account details and posts it
 * to the "/user_activities/report" endpoint. reportUserActivities wraps the builder in a Callable
 * and runs it on TaskExecutor.networkExecutor with the caller's callback, so the JSON building and
 * the request happen in that task. The builder reads the global application context, the config's
 * media id and channel, device helpers, an account JSON with a preferences fallback, and the
 * cached installed-package list.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户行为上报器。
 *
 * <p>负责构造用户行为上报请求体并调用网络层发送。</p>
 */
public final class UserActivityReporter {

    /**
     * 上报用户行为。
     */
    public void reportUserActivities(UserAction[] actions, TapAdConfig config,
            TapAdManager.TapAdResultCallback callback) {
        // The actions array is captured by reference and only read when the task runs.
        Callable<PlaceholderHolder> c = () -> buildUserActivityReport(
                config, actions);
        final TaskExecutor.CallbackTask<PlaceholderHolder> task = new TaskExecutor.CallbackTask<PlaceholderHolder>(c);
        task.execute(TaskExecutor.networkExecutor, callback);
    }

    /**
     * 用户行为上报：调用服务端接口发送数据上报
     */
    private PlaceholderHolder buildUserActivityReport(
            TapAdConfig config, UserAction[] userActions) {
        // 获取接口 Service 实例
        final ApiClient service = ServiceRegistry.Holder.instance.getService("TapAdSDK");

        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("api_version", "1");

            JSONObject media = new JSONObject();
            media.put("media_id", config.mMediaId);
            bodyJson.put("request_id", UUID.randomUUID());

            JSONObject app = new JSONObject();
            app.put("package_name", DeviceInfoUtils.getPackageName(AppContextHolder.context));
            app.put("app_version", DeviceInfoUtils.getVersionName(AppContextHolder.context));
            // The channel field is included only when the config value is non-empty.
            if (config.gameChannel != null && config.gameChannel.length() > 0) {
                app.put("channel", config.gameChannel);
            }
            media.put("app", app);
            bodyJson.put("media", media);

            JSONObject device = new JSONObject();
            device.put("os_type", 1);

            String osVer = Build.VERSION.RELEASE;
            if (osVer == null) {
                osVer = "unknown";
            }
            device.put("os_version", osVer);
            device.put("model", DeviceInfoUtils.getModel());
            device.put("brand", DeviceInfoUtils.getManufacturer());

            // 获取屏幕尺寸
            DisplayMetrics metrics = AppContextHolder.context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // 保证 screen_width > screen_height
            if (width < height) {
                int temp = width;
                width = height;
                height = temp;
            }

            device.put("screen_width", width);
            device.put("screen_height", height);
            device.put("android_id", DeviceInfoUtils.getAndroidId(AppContextHolder.context, config));
            device.put("oaid", "");
            device.put("device_id", DeviceIdProvider.get(AppContextHolder.context).getDeviceId());
            device.put("taptap_id", "");
            // For example a Chinese-in-China locale yields "zh-CN"; an empty country leaves a
            // trailing "-".
            device.put("language", Locale.getDefault().getLanguage() + "-"
                    + Locale.getDefault().getCountry());
            // device_type is 2 when DeviceInfoUtils.isTablet says so, otherwise 1.
            device.put("device_type", DeviceInfoUtils.isTablet(AppContextHolder.context) ? 2 : 1);
            device.put("country", Locale.getDefault().getCountry());
            device.put("device_name", DeviceInfoUtils.getBluetoothName());
            device.put("physical_memory_byte", DeviceInfoUtils.getTotalMemory());

            // 系统更新时间和开机时间固定上报 0
            device.put("system_update_time", 0);
            device.put("system_boot_time", 0);

            // 获取 open_id
            String openId = "";
            // The account JSON is tried first; a JSON parse failure or a missing "openid" key
            // leaves the value empty and moves on to the stored account in preferences.
            try {
                JSONObject accountObj = new JSONObject(AccountProvider.getAccountJson());
                if (accountObj.has("openid")) {
                    openId = accountObj.getString("openid");
                }
            } catch (JSONException e) {
                openId = "";
            }
            if (openId == null || openId.length() == 0) {
                // The fallback catches Throwable, so a missing or malformed stored value only
                // leaves openId empty, and tap_open_id is sent only when some source gave a
                // non-empty value.
                try {
                    SharedPreferences sp = AppContextHolder.context.getSharedPreferences(
                            "taptap_sharepreference", Context.MODE_PRIVATE);
                    String json = sp.getString("taptap_account", "");
                    JSONObject jo = new JSONObject(json);
                    openId = jo.optString("openid");
                } catch (Throwable e) {
                    openId = "";
                }
            }
            if (openId != null && openId.length() > 0) {
                device.put("tap_open_id", openId);
            }

            // 安装应用列表
            InstalledAppsCollector collector = InstalledAppsCollector.InstanceHolder.instance;
            String[] packages;
            // The cached package list is copied to an array and sent as one string in
            // Arrays.toString form, such as "[a.b, c.d]", and the field is left out when the cache
            // is null or empty.
            if (collector.cachedPackages != null && !collector.cachedPackages.isEmpty()) {
                packages = new String[collector.cachedPackages.size()];
                collector.cachedPackages.toArray(packages);
            } else {
                packages = new String[0];
            }
            if (packages.length > 0) {
                device.put("installed_package",
                        Arrays.toString(packages));
            }
            bodyJson.put("device", device);

            // Because every put shares one try, any field after a failing one is missing; for
            // example if toJsonArray throws, device is already attached but user_action is not.
            bodyJson.put("user_action", toJsonArray(userActions));

        } catch (JSONException e) {
            // 构造失败时按已有内容发送
        }

        // The response is returned directly from requestJson, so the request completes inside this
        // task; it is sent with two empty maps alongside the body.
        final ApiResponse response = (ApiResponse) service.requestJson(
                new UserActivityResponseParser(),
                "/user_activities/report",
                new HashMap<>(),
                new HashMap<>(),
                bodyJson);

        return null;
    }

    /**
     * Null elements are skipped, so the result can be shorter than the input; the array itself
     * must not be null because its length is read first.
     */
    public static JSONArray toJsonArray(UserAction[] array) throws JSONException {
        JSONArray jarray = new JSONArray();
        for (int i = 0; i < array.length; i++) {
            UserAction ua = array[i];
            if (ua == null) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("action_type", ua.actionType);
            json.put("action_time", ua.actionTime);
            json.put("amount", ua.amount);
            json.put("is_win", ua.winStatus);
            jarray.put(json);
        }
        return jarray;
    }


}
