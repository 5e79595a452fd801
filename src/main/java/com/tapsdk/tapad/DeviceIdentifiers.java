/*
 * One instance, created through its holder, keeps the id providers in a fixed order. collect hands
 * all of them to an OaidFetcher, and getOaid later polls them in list order for the first
 * non-empty id. getOaid therefore returns an empty string until some provider has an id, and the
 * enabled flag gates both methods.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.GmsImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The advertising ids the requests carry. The OAID comes from the providers (the MSA identifier
 * SDK, the MSA service, the device vendor's id service, TapDB), asked once at init through an
 * OaidFetcher; the first non-empty answer wins.
 */
public final class DeviceIdentifiers {
    /**
     * Holder idiom: the instance is created the first time Holder is used, and class
     * initialization makes that creation thread safe.
     */
    public static final class Holder {
        public static final DeviceIdentifiers INSTANCE = new DeviceIdentifiers();
    }

    /** Whether ids may be collected at all. */
    public volatile boolean enabled = true;
    /** Whether the media lets the SDK read the phone state (IMEI). */
    public volatile boolean canUsePhoneState = true;
    /**
     * List order is priority order: getOaid stops at the first provider that has an id, so moving
     * an entry changes which id wins.
     */
    public final List<AdProvider> providers = Arrays.<AdProvider>asList(new OaidProvider2(), new MsaOaidProvider(),
            new OaidProvider3(DeviceIdentifiers::vendorReader, OaidProvider3.DEFAULT_REQUESTING), new OaidProvider());
    public final Aaid aaidProvider = new Aaid();
    public final AppSetId appSetIdSource = new AppSetId();

    public void setCanUsePhoneState(boolean canUsePhoneState) {
        this.canUsePhoneState = canUsePhoneState;
    }

    /** Asks every provider for its id in the background. */
    public void collect(Context context) {
        if (!enabled || context == null) {
            return;
        }
        OaidFetcher.OaidFetcherBuilder builder = new OaidFetcher.OaidFetcherBuilder();
        for (AdProvider provider : providers) {
            builder.addProvider(provider);
        }
        // Nothing is returned here; the ids are read later by getOaid through each provider's
        // getId.
        builder.build().fetchOaid(context, null);
    }

    /** The first provider's non-empty OAID, or "". */
    public String getOaid() {
        // With collection disabled, the result is an empty string and no provider is asked.
        if (!enabled) {
            return "";
        }
        for (AdProvider provider : providers) {
            String id = provider.getId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        return "";
    }

    /** The id service of the device's maker; Google's advertising id elsewhere. */
    static IOAID vendorReader(Context context) {
        // A null manufacturer becomes an empty string, which matches no branch and falls through
        // to the default reader; the other branches match by substring of the lower-cased name.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("lenovo") || maker.contains("motorola")) {
            return new LenovoOaid(context);
        } else if (maker.contains("oppo") || maker.contains("oneplus") || maker.contains("realme")) {
            return new OppoOaidProvider(context);
        } else if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return new OaidQueryProvider(context);
        } else if (maker.contains("coosea")) {
            return new CooseaOaidImpl(context);
        }
        return new GmsImpl(context);
    }

    /** The Android advertising id; none is read on this device. */
    public static final class Aaid {
        public volatile String aaid = "";

        public String getAaid() {
            return aaid;
        }
    }

    /** The app set id; none is read on this device. */
    public static final class AppSetId {
        public volatile String value = "";

        public String getValue() {
            return value;
        }
    }
}
