/*
 * Static helpers that return device and app details as strings; each version getter returns an
 * empty string when the package lookup throws.
 */
package org.cocos2dx.javascript.jsb;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.selvinex.sdk.utils.GUtils;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import org.cocos2dx.javascript.ActivityMgr;

public class JsbExt {
    /**
     * For MANUFACTURER "M" and MODEL "X1" this returns "M-X1".
     */
    public static String GetDeviceModel() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * A non-empty bbtChannel meta-data value selects GUtils.newId; absent or empty meta-data falls
     * back to GUtils.id, and the choice is logged either way.
     */
    public static String GetDeviceID() {
        String metaData = SDKTools.getMetaData(ActivityMgr.getApplicationContext(), "bbtChannel");
        if (!TextUtils.isEmpty(metaData)) {
            YqLog.i("----deviceID:"+"new id");
            return GUtils.newId(ActivityMgr.getActivity());
        }
        YqLog.i("----deviceID:"+"old id");
        return GUtils.id(ActivityMgr.getActivity());
    }

    public static String GetNewDeviceId() {
        return GUtils.newId(ActivityMgr.getActivity());
    }
    /**
     * Catches any exception and keeps the empty-string default.
     */
    public static String GetAppVersionName() {
        String versionName = "";
        try {
            versionName = ActivityMgr.getApplicationContext().getPackageManager().getPackageInfo(ActivityMgr.getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Only NameNotFoundException is caught; in that case an empty string is returned.
     */
    public static String GetAppVersionCode() {
        try {
            return String.valueOf(ActivityMgr.getApplicationContext().getPackageManager().getPackageInfo(ActivityMgr.getApplicationContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
