/*
 * Reads switches from a content provider. init stores the ContentResolver and starts a background
 * thread that caches the feature row's is_dm_enabled flag in featureConfig, and isToBidAdDmEnabled
 * returns that cached value. The three ad queries instead hit the provider on every call,
 * returning true or an empty list when there is no cursor. init must run before any query, because
 * getCursor uses the stored resolver.
 */
package com.game.usdk.dm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.ArrayList;
import java.util.List;

class DmInternal {

    private static final String URI_FEATURE = "content://com.galrotor.game.dm.dm_provider/feature";
    private static final String KEY_FEATURE_ID = "feature_id";
    private static final String KEY_FEATURE_IS_DM_ENABLED = "is_dm_enabled";
    private static final String FEATURE_ID_TOBID = "1";

    private static final String URI_TOBID_AD = "content://com.galrotor.game.dm.dm_provider/tobid";
    private static final String KEY_TOBID_IS_REWARD_AD_DM_ENABLED = "is_reward_ad_dm_enabled";
    private static final String KEY_TOBID_IS_INTERSTITIAL_AD_DM_ENABLED = "is_interstitial_ad_dm_enabled";
    private static final String URI_TOBID_PLATFORM = "content://com.galrotor.game.dm.dm_provider/tobid/platform";
    private static final String KEY_TOBID_PLATFORM_ID = "platform_id";
    private static final String KEY_TOBID_IS_PLATFORM_DM_ENABLED = "is_platform_dm_enabled";
    /**
     * Null until init succeeds; getCursor calls query on it without checking.
     */
    private static ContentResolver contentResolver;
    private static final FeatureConfig featureConfig = new FeatureConfig();

    static void init(Context context) {
        if (context == null) {
            LoggerU.w("[DebugMode] init fail: context is null.");
            return;
        }

        contentResolver = context.getContentResolver();
        // The feature query runs off the calling thread, so isToBidAdDmEnabled reads false until
        // that thread finishes.
        new Thread(DmInternal::prepareFeatureDmData).start();
    }

    private static void prepareFeatureDmData() {
        Uri uri = Uri.parse(URI_FEATURE);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            LoggerU.w("[DebugMode] prepareFeatureDmData fail: cursor is null.");
            return;
        }

        try {
            while (cursor.moveToNext()) {
                try {
                    String featureId = cursor.getString(cursor.getColumnIndex(KEY_FEATURE_ID));
                    // Only rows whose feature_id equals FEATURE_ID_TOBID count; if several match,
                    // the last one read decides.
                    if (!TextUtils.equals(featureId, FEATURE_ID_TOBID)) continue;
                    int isDmEnabled = cursor.getInt(cursor.getColumnIndex(KEY_FEATURE_IS_DM_ENABLED));
                    // Any value other than 1, such as 0 or 2, gives false.
                    featureConfig.isToBidAdDmEnabled = isDmEnabled == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoggerU.d("[DebugMode] prepareFeatureDmData: " + featureConfig);
    }

    /**
     * Returns the cached flag without querying the provider.
     */
    static boolean isToBidAdDmEnabled() {
        return featureConfig.isToBidAdDmEnabled;
    }

    /**
     * Returns null when the provider gives no cursor; callers treat that as their default.
     */
    private static Cursor getCursor(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        return contentResolver.query(uri, null, null, null, null);
    }

    public static boolean isToBidAdRewardAdEnabled() {
        // Starts true, so a missing provider, an empty table or an early exception leaves the
        // reward ad enabled.
        boolean enabled = true;
        Cursor cursor = getCursor(URI_TOBID_AD);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int isDmEnabled = cursor.getInt(cursor.getColumnIndex(KEY_TOBID_IS_REWARD_AD_DM_ENABLED));
                    // Each row overwrites the result, so with rows 1 then 0 the method returns
                    // false.
                    enabled = isDmEnabled == 1;
                    LoggerU.d("[DebugMode] isToBidAdRewardAdEnabled success.");
                }
            } catch (Exception e) {
                LoggerU.d("[DebugMode] isToBidAdRewardAdEnabled failed.");
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        LoggerU.d("[DebugMode] isToBidAdRewardAdEnabled: " + enabled);
        return enabled;
    }

    public static boolean isToBidAdInterstitialAdEnabled() {
        // Same rules as the reward query, but reads the interstitial column.
        boolean enabled = true;
        Cursor cursor = getCursor(URI_TOBID_AD);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int isDmEnabled = cursor.getInt(cursor.getColumnIndex(KEY_TOBID_IS_INTERSTITIAL_AD_DM_ENABLED));
                    enabled = isDmEnabled == 1;
                    LoggerU.d("[DebugMode] isToBidAdInterstitialAdEnabled success.");
                }
            } catch (Exception e) {
                LoggerU.d("[DebugMode] isToBidAdInterstitialAdEnabled failed.");
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        LoggerU.d("[DebugMode] isToBidAdInterstitialAdEnabled: " + enabled);
        return enabled;
    }

    public static List<String> getDisabledToBidAdPlatformIds() {
        List<String> disabledPlatformIds = new ArrayList<>();
        Cursor cursor = getCursor(URI_TOBID_PLATFORM);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int isDmEnabled = cursor.getInt(cursor.getColumnIndex(KEY_TOBID_IS_PLATFORM_DM_ENABLED));
                    boolean enabled = isDmEnabled == 1;
                    // A row is collected unless its flag is exactly 1; for example, rows (A,1) and
                    // (B,0) yield [B].
                    if (enabled) continue;
                    String platform = cursor.getString(cursor.getColumnIndex(KEY_TOBID_PLATFORM_ID));
                    disabledPlatformIds.add(platform);
                }
                LoggerU.d("[DebugMode] getDisabledToBidAdPlatformIds success.");
            } catch (Exception e) {
                LoggerU.d("[DebugMode] getDisabledToBidAdPlatformIds failed.");
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        LoggerU.d("[DebugMode] getDisabledToBidAdPlatformIds: " + disabledPlatformIds);
        return disabledPlatformIds;
    }

    /**
     * Holds the flag written by the background thread; toString feeds the log line after the scan.
     */
    private static class FeatureConfig {
        private boolean isToBidAdDmEnabled;

        @Override
        public String toString() {
            return "FeatureConfig{" +
                    "isToBidAdDmEnabled=" + isToBidAdDmEnabled +
                    '}';
        }
    }
}
