/*
 * Reads an OAID from the com.heytap.openid service over a bound Binder. supported() checks that
 * the service's package is installed and throws OaidException if it is not. doGet builds the
 * service intent and passes OaidServiceConnection.bindAndGet a callback that calls readOaid with
 * the binder. readOaid hashes this app's first signing certificate to a SHA-1 hex string, caches
 * it, and queryOaidService sends the package name and that hex to the service's getOpenId. Errors
 * inside the callback go to the getter, and the callback then returns an empty string.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OppoOaidProvider implements IOAID {
    public final Context context;
    public String cachedOaid;

    public OppoOaidProvider(Context ctx) {
        // ctx must be non-null; a context that is not an Application is replaced by its
        // application context.
        this.context = ctx instanceof Application ? ctx : ctx.getApplicationContext();
    }

    @Override
    public void supported() {
        if (this.context == null) {
            throw new OaidException("can't found application context");
        }
        // Every failure, including NameNotFoundException when the package is absent and the
        // OaidException thrown below, is rewrapped as a new OaidException.
        try {
            if (this.context.getPackageManager().getPackageInfo("com.heytap.openid", 0) == null) {
                throw new OaidException("com.heytap.openid package not found");
            }
        } catch (Throwable ex) {
            throw new OaidException(ex);
        }
    }

    @Override
    public void doGet(IGetter g) {
        // With a null context or getter nothing is bound and the getter is never called.
        if (this.context != null && g != null) {
            Intent svc = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
            svc.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
            OaidServiceConnection.bindAndGet(this.context, svc, g, binder -> {
                try {
                    return OppoOaidProvider.this.readOaid(binder);
                } catch (Throwable t) {
                    g.onOAIDGetError(new OaidException(t));
                    return "";
                }
            });
        }
    }

    public final String readOaid(IBinder binder) throws PackageManager.NameNotFoundException, RemoteException, NoSuchAlgorithmException {
        String pkgName = this.context.getPackageName();
        // Tries to open the system OAID settings screen; any failure, such as no matching
        // activity, is swallowed so the lookup still proceeds.
        try {
            Intent i = new Intent();
            i.setAction("oplus.intent.action.settings.OAID_MAIN");
            this.context.startActivity(i);
        } catch (Exception ex) {
            // ignore
        }

        // The signature hex is computed once per instance and reused on later calls.
        if (this.cachedOaid == null) {
            // Flag 64 makes PackageManager fill in signatures; only the first certificate is
            // hashed.
            byte[] sig = this.context.getPackageManager().getPackageInfo(pkgName, 64).signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA1").digest(sig);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 256 forces three hex digits, so substring(1, 3) always yields two
                // with a leading zero: byte 0x0A gives "10a" then "0a", and byte -1 gives "1ff"
                // then "ff".
                sb.append(Integer.toHexString(256 | (b & 255)).substring(1, 3));
            }
            String raw = sb.toString();
            this.cachedOaid = raw;
            return queryOaidService(binder, pkgName, raw);
        }
        return queryOaidService(binder, pkgName, this.cachedOaid);
    }

    public String queryOaidService(IBinder binder, String pkg, String key) throws RemoteException {
        int transactionCode = IOpenID.Stub.transactionCode;
        IOpenID svc;
        if (binder == null) {
            svc = null;
        } else {
            // A binder in the same process returns the IOpenID directly; otherwise a Proxy sends
            // the call across processes.
            IInterface iface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iface != null && (iface instanceof IOpenID)) {
                svc = (IOpenID) iface;
            } else {
                svc = new IOpenID.Stub.Proxy(binder);
            }
        }
        // Reached only when the binder is null.
        if (svc == null) {
            throw new OaidException("IOpenID is null");
        }
        return svc.getOpenId(pkg, key);
    }

    @Override
    public String getName() {
        return "OppoImp";
    }
}
