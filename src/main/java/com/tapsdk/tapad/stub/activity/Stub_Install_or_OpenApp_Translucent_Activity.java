/*
 * createIntent packs the APK path, the tracking data as JSON plus its two header lists, and the ad
 * type into extras. onCreate unpacks them, chooses between launching the app and installing it,
 * and always finishes. When tracking data is present, it supplies the package name and the URLs
 * and headers used for reporting. Without it, the package name is read from the APK and nothing is
 * reported.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.tapsdk.tapad.DownloadEventReporter;
import com.tapsdk.tapad.AdTrackingData;
import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.ApkUtils;
import com.tapsdk.tapad.DownloadRecordCache;
import com.tapsdk.tapad.MonitorUrlReporter;
import com.tapsdk.tapad.PackageUtils;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Translucent trampoline between a downloaded APK and the user: opens the app when its package is
 * already installed; otherwise reports the install start (event and monitor URLs), records the
 * package as awaiting install, hands the APK to the system installer, and finishes.
 */
public class Stub_Install_or_OpenApp_Translucent_Activity extends Activity {

    public static Intent createIntent(Context context, File apk, AdTrackingData data, AdFormat adType) {
        Intent intent = new Intent(context, Stub_Install_or_OpenApp_Translucent_Activity.class);
        intent.putExtra("file_path", apk.getAbsolutePath());
        if (data != null) {
            intent.putExtra("tracking_data", data.toJson().toString());
            if (data.installStartHeaders != null) {
                // The header lists travel as parcelable extras beside the JSON and are handed back
                // to AdTrackingData.fromJson. They are copied into ArrayList because
                // putParcelableArrayListExtra only accepts that type.
                intent.putParcelableArrayListExtra("install_start_headers", new ArrayList<>(data.installStartHeaders));
            }
            if (data.installedHeaders != null) {
                intent.putParcelableArrayListExtra("installed_headers", new ArrayList<>(data.installedHeaders));
            }
        }
        if (adType != null) {
            // Stored by enum name and restored with valueOf in onCreate.
            intent.putExtra("ad_type", adType.name());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // A missing file_path makes new File(null) throw, and the catch below absorbs it
            // before finish().
            File apk = new File(intent.getStringExtra("file_path"));
            AdTrackingData data = null;
            String json = intent.getStringExtra("tracking_data");
            if (json != null) {
                ArrayList<DynamicHeader> startHeaders = intent.getParcelableArrayListExtra("install_start_headers");
                ArrayList<DynamicHeader> installedHeaders = intent.getParcelableArrayListExtra("installed_headers");
                data = AdTrackingData.fromJson(new JSONObject(json), startHeaders, installedHeaders);
            }
            String typeName = intent.getStringExtra("ad_type");
            // Ad type precedence is the explicit extra first, then the tracking data's type, else
            // null.
            AdFormat adType = typeName != null ? AdFormat.valueOf(typeName) : data != null ? data.adType : null;
            // With tracking data, its packageName is used as is, even if empty. The name is read
            // from the APK only when there is no tracking data.
            String packageName = data != null ? data.packageName : ApkUtils.readPackageName(this, apk);
            if (!TextUtils.isEmpty(packageName) && PackageUtils.isPackageInstalled(this, packageName)) {
                Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                // If the installed app has no launcher activity, nothing is opened and the
                // activity just finishes.
                if (launch != null) {
                    startActivity(launch);
                }
            } else if (apk.exists()) {
                if (data != null) {
                    DownloadEventReporter.reportInstallStart(data, adType, apk.getAbsolutePath(), apk.length(), false);
                    MonitorUrlReporter.report(data.installStartUrls, null, data.installStartHeaders);
                }
                if (!TextUtils.isEmpty(packageName)) {
                    // The pending-install record needs a package name, so it is skipped when none
                    // was found.
                    DownloadRecordCache.getInstance().recordPendingInstall(apk.length(), adType, data, packageName, false);
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".com.tds.ad.fileprovider", apk);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(apk);
                }
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Runs after success or after any caught failure, so this translucent screen never stays
        // open.
        finish();
    }
}
