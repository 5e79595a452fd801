/*
 * Classifies whether this app may request package installs into a numeric state and records two
 * process-wide flags. A null context on API 26 or higher yields 5, and any throw other than
 * SecurityException also yields 5.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InstallPermissionChecker {
    public static final AtomicBoolean checkInstallPermission = new AtomicBoolean(false);
    public static final AtomicBoolean installFailureFlag = new AtomicBoolean(false);

    public static final class InstallPermissionQuery {
        public final Context context;

        public InstallPermissionQuery(Context context) {
            this.context = context;
        }

        /**
         * Calls a PackageManager method added in API 26, hence the version check before use.
         */
        public final boolean canRequestInstalls() {
            return context.getPackageManager().canRequestPackageInstalls();
        }
    }

    /**
     * 1: below API 26, 2: installs allowed, 3: installs not allowed,
     * 4: SecurityException while checking, 5: check failed.
     */
    public static int getInstallPermissionState(Context context) {
        boolean isValid = Build.VERSION.SDK_INT >= 26;
        InstallPermissionQuery query = context == null ? null : new InstallPermissionQuery(context);
        int result;
        if (!isValid) {
            result = 1;
        } else if (query == null) {
            result = 5;
        } else {
            try {
                result = query.canRequestInstalls() ? 2 : 3;
            } catch (SecurityException ignore) {
                result = 4;
            } catch (Throwable ignore2) {
                result = 5;
            }
        }
        // Only the first state-4 result flips checkInstallPermission, since compareAndSet succeeds
        // once.
        boolean needCheckInstallPermission = (result == 4 && checkInstallPermission.compareAndSet(false, true));
        boolean needInstallFailed = (result == 5);
        // State 5 always sets installFailureFlag. For example, a null context on API 30 returns 5
        // and leaves the flag true for later callers.
        if (!needCheckInstallPermission && needInstallFailed) {
            installFailureFlag.compareAndSet(false, true);
        }
        return result;
    }
}
