/*
 * Connects the SDK's EventManager to the AppQuality monitoring library: init(Application)
 * registers a handler under the name app_quality, the long init overload hands the library its
 * Config, and setUniqueUser attaches user identity to later reports. Ordinary events are mapped
 * through AppQualityEvent.mappingEvent and only mapped ones are reported. Custom events forward
 * their raw ids only when addressed to app_quality. The report overloads let other code send a
 * constant directly, optionally with a message or an exception summary as extra data.
 */
package com.game.usdk.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.game.usdk.GameUSDK;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.galrotor.component.appquality.AppQuality;
import com.galrotor.component.appquality.Config;
import com.galrotor.component.appquality.Event;
import com.galrotor.component.appquality.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * app质量监控
 */

public final class AppQualityManager {

    /**
     * Serves both as the registration key with EventManager and as the name a custom event must
     * carry for handleCustomEvent to accept it.
     */
    public static final String NAME = "app_quality";

    private static final EventManager.EventHandler eventHandler = new EventManager.EventHandler() {
        @Override
        public void onEvent(EventManager.Event event) {
            handleEvent(event);
        }

        @Override
        public void onCustomEvent(EventManager.CustomEvent event) {
            handleCustomEvent(event);
        }
    };

    /**
     * 向 EventManager 注册事件处理器，接收需要上报的事件
     *
     * @param application 应用实例
     */
    public static void init(Application application) {
        // Only registers the handler; the library itself is configured by the other init overload.
        EventManager.registerEventHandler(NAME, eventHandler);
    }

    /**
     * 实际的初始化过程
     */
    public static void init(Context context, boolean collectCrash, String activationCode, String activationTime,
        String sqActivationCode,
        String polymerizationSdkVersion,
        String sqSdkVersion, String platformId, String appId, String guid, String childGameId,
        String referer, String refererParam, String mediaChannelId) {
        Config config = new Config(activationCode, activationTime, sqActivationCode, polymerizationSdkVersion, sqSdkVersion, platformId, appId, childGameId, guid, referer, refererParam, mediaChannelId);
        AppQuality.init(context, config, collectCrash);
    }

    /**
     * 设置上报使用的用户信息，传 null 时清除
     *
     * @param user 用户信息
     */
    public static void setUniqueUser(UniqueUser user) {
        // When the interceptor pid is the literal "37h5" the call returns early, so neither a new
        // user nor a null clear reaches AppQuality.
        if (TextUtils.equals(GameUSDK.getInstance().getInterceptorPid(), "37h5")) {
            // 如果是引入的37H5，就不进行用户信息的设置
            return;
        }
        if (user != null) {
            UserInfo userInfo = new UserInfo(user.uid, user.username, user.loginType);
            AppQuality.setUserInfo(userInfo);
        } else {
            AppQuality.setUserInfo(null);
        }
    }

    private static void handleEvent(EventManager.Event event) {
        AppQualityEvent aqEvent = AppQualityEvent.mappingEvent(event);
        if (aqEvent == null) {
            return;
        }
        // The EventManager event's timestamp and extra map are carried over unchanged into the
        // reported event.
        AppQuality.report(aqEvent.asEvent(event.getTimeStamp(), event.getExtra()));
    }

    private static void handleCustomEvent(EventManager.CustomEvent event) {
        if (!TextUtils.equals(event.getName(), NAME)) {
            return;
        }
        // An id that is empty or exactly "0" is rejected with a warning. For example, parent "195"
        // with id "0" is logged and dropped, while "195" with "19559" is forwarded with its own
        // timestamp.
        if (TextUtils.isEmpty(event.getEventParentId()) || TextUtils.equals(event.getEventParentId(), "0")
            || TextUtils.isEmpty(event.getEventId()) || TextUtils.equals(event.getEventId(), "0")) {
            LoggerU.w("invalid event: eventParentId=" + event.getEventParentId() + ", eventId=" + event.getEventId());
            return;
        }
        AppQuality.report(new Event(event.getEventParentId(), event.getEventId(), event.getExtra(), event.getTimeStamp()));
    }

    @SuppressWarnings("unused")
    public static void report(AppQualityEvent event) {
        // The cast selects the Map overload, since a bare null would match the String, Throwable
        // and Map overloads ambiguously.
        report(event, (Map<String, String>) null);
    }

    public static void report(AppQualityEvent event, String message) {
        Map<String, String> extra = new HashMap<>();
        // Stored under the key "message", whereas the Throwable overload uses "msg".
        extra.put("message", message);
        report(event, extra);
    }

    public static void report(AppQualityEvent event, Throwable throwable) {
        // The library reduces the throwable to its main stack-trace text, which is both logged as
        // a warning and sent as the extra value.
        String exceptionMain = AppQuality.getCrashStackTraceMain(throwable);
        LoggerU.w("上报对外接口的关键异常信息，event=" + event + "exceptionMain=" + exceptionMain);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("msg", exceptionMain);
        report(event, extra);
    }

    public static void report(AppQualityEvent event, Map<String, String> extra) {
        AppQuality.report(event.asEvent(extra));
    }

    @SuppressWarnings("unused")
    public static void report(int parentEventId, int childEventId, Map<String, String> extra) {
        // Accepts ids outside AppQualityEvent; no timestamp is passed.
        AppQuality.report(new Event(String.valueOf(parentEventId), String.valueOf(childEventId), extra));
    }

    /**
     * 日志用的唯一用户信息struct
     */
    @SuppressWarnings("unused")
    public static class UniqueUser {

        // 中台用户id
        final String uid;

        // 中台用户名称
        final String username;

        // 中台用户登录类型
        final String loginType;

        public UniqueUser(String uid, String username, String loginType) {
            this.uid = uid;
            this.username = username;
            this.loginType = loginType;
        }

        /**
         * Holds the loginType strings passed to UniqueUser; as members of an annotation type they
         * are implicitly public static final.
         */
        public @interface LoginType {
            String NONE = "none";
            String PHONE = "phone";
            String ACCOUNT = "account";
            String QQ = "qq";
            String WECHAT = "wechat";
            String QUICKLOGIN = "quickLogin";
            String SHANYAN = "shanyan";
            String AUTOLOGIN = "autoLogin";
        }
    }
}
