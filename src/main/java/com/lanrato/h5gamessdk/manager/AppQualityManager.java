/*
 * Forwards SDK quality events and user identity to the AppQuality component through static
 * wrappers. Both shorter report overloads end in the map overload, which builds an Event from the
 * event's parent and child ids plus optional user data; setUserInfo turns a UniqueUser into a
 * UserInfo.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galrotor.component.appquality.AppQuality;
import com.galrotor.component.appquality.Config;
import com.galrotor.component.appquality.Event;
import com.galrotor.component.appquality.UserInfo;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public final class AppQualityManager {

    public static void init(final Context context, final Config config, final boolean debuggable) {
        AppQuality.init(context, config, debuggable);
    }

    /**
     * A null user is passed on as a null UserInfo.
     */
    public static void setUserInfo(UniqueUser user) {
        UserInfo userInfo = null;
        if (user != null) {
            userInfo = new UserInfo(user.uid, user.account, user.loginType);
        }
        AppQuality.setUserInfo(userInfo);
    }

    public static void report(final AppQualityEvent event) {
        // The cast picks the map overload, since a bare null would match both the String and Map
        // overloads.
        report(event, (Map<String, String>) null);
    }

    public static void report(final AppQualityEvent event, String msg) {
        Map<String, String> userData = null;
        // A null or empty msg sends null user data, not an empty map.
        if (!TextUtils.isEmpty(msg)) {
            userData = new HashMap<>();
            userData.put("msg", msg);
        }
        report(event, userData);
    }

    /**
     * The event must not be null because its id fields are read, while userData may be null.
     */
    public static void report(final AppQualityEvent event, Map<String, String> userData) {
        AppQuality.report(new Event(
                event.parentEventId, event.childEventId, userData
        ));
    }

    public static class UniqueUser {

        private final String uid;
        private final String account;
        private final String loginType;

        public UniqueUser(String uid, String account, String loginType) {
            this.uid = uid;
            this.account = account;
            this.loginType = loginType;
        }
    }
}
