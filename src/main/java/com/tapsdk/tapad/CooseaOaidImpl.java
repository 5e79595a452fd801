/*
 * Reads the OAID through hidden methods of the keyguard system service, calling isSupported and
 * obtainOaid by reflection. supported must run first: it stores the KeyguardManager that doGet
 * later uses, and throws OaidException when the lookup fails or reports no support.
 */
package com.tapsdk.tapad;

import android.app.KeyguardManager;
import android.content.Context;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;

public final class CooseaOaidImpl implements IOAID {

    public final Context context;

    public KeyguardManager keyguardManager;

    public CooseaOaidImpl(Context context) {
        this.context = context;
    }

    @Override
    public final void supported() {
        try {
            KeyguardManager obtainOaidImpl = (KeyguardManager) context.getSystemService("keyguard");
            this.keyguardManager = obtainOaidImpl;
            // Any failure here, including a null result or the not-supported exception thrown just
            // below, is caught and rethrown wrapped in a new OaidException.
            Boolean bool = (Boolean) obtainOaidImpl.getClass().getDeclaredMethod("isSupported").invoke(this.keyguardManager);
            bool.getClass();
            if (!bool) {
                throw new OaidException("keyguard service is not supported");
            }
        } catch (Throwable th) {
            throw new OaidException(th);
        }
    }

    @Override
    public final String getName() {
        return "Coosea";
    }

    @Override
    public final void doGet(IGetter iGetter) {
        // Null when supported has not run. Every outcome, including a null reflected result, goes
        // to the getter's callbacks rather than being thrown.
        if (keyguardManager == null) {
            iGetter.onOAIDGetError(new OaidException("KeyguardManager not found"));
            return;
        }
        try {
            Object invoke = keyguardManager.getClass().getDeclaredMethod("obtainOaid").invoke(keyguardManager);
            if (invoke == null) {
                throw new OaidException("OAID obtain failed");
            }
            iGetter.onOAIDGetComplete(invoke.toString());
        } catch (Throwable th) {
            iGetter.onOAIDGetError(new OaidException(th));
        }
    }
}
