/*
 * Checks, without running static initializers, which ad network integrations are on the class
 * path. For each network it looks up a spec of class names, then probes an adapter marker class,
 * the vendor SDK class and the adapter's manager-holder entry point. The result is an immutable
 * Capability with presence flags, an adapter version read from a static field, and a reason string
 * taken from the REASON_ constants. detectAll runs this over the fixed network list into an
 * unmodifiable EnumMap, and the overloads without a probe use this class's own class loader.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.NameUtils;
import com.tapsdk.tapad.group.AdNetworkType;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Detects via reflection whether each ad network's adapter, vendor SDK and entry point are packaged.
 */
public final class AdNetworkCapabilityDetector {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Values stored in Capability.unavailableReason; REASON_AVAILABLE is set only when all three
     * probes succeed, and isBrokenEntryPoint compares against REASON_ENTRY_POINT_NOT_FOUND.
     */
    public static final String REASON_ADAPTER_NOT_PACKAGED = "adapter_not_packaged";
    public static final String REASON_SDK_NOT_PACKAGED = "sdk_not_packaged";
    public static final String REASON_ENTRY_POINT_NOT_FOUND = "entry_point_not_found";
    public static final String REASON_UNSUPPORTED_NETWORK = "unsupported_network";
    public static final String REASON_AVAILABLE = "available";

    /**
     * Networks covered by detectAll; a type missing from this list gets no entry in that map,
     * though detect can still be called for it directly.
     */
    private static final AdNetworkType[] KNOWN_NETWORKS = {
            AdNetworkType.AD_TAP,
            AdNetworkType.AD_TT,
            AdNetworkType.AD_GDT,
            AdNetworkType.AD_IQY,
            AdNetworkType.AD_BD
    };

    /**
     * Names probed for one network; adapterPackageName is never probed here and is only reported
     * through getAdapterPackageName.
     */
    public static final class NetworkSpec {
        public final String adapterPackageName;
        public final String adapterMarkerClassName;
        public final String versionFieldName;
        public final String vendorSdkClassName;
        public final String managerHolderClassName;

        public NetworkSpec(String adapterPackageName, String adapterMarkerClassName,
                    String versionFieldName, String vendorSdkClassName, String managerHolderClassName) {
            this.adapterPackageName = adapterPackageName;
            this.adapterMarkerClassName = adapterMarkerClassName;
            this.versionFieldName = versionFieldName;
            this.vendorSdkClassName = vendorSdkClassName;
            this.managerHolderClassName = managerHolderClassName;
        }
    }

    /**
     * Derives a spec from a package name p and a tag X by convention: the version field is
     * VERSION_NAME and the entry point is p.TapXManagerHolder, so tag GDT gives
     * p.TapGDTManagerHolder. The marker name comes from NameUtils.concat applied to p and
     * ".BuildConfig".
     */
    private static NetworkSpec optionalNetworkSpec(String adapterPackageName,
                                                         String networkTag, String vendorSdkClassName) {
        return new NetworkSpec(
                adapterPackageName,
                NameUtils.concat(adapterPackageName, ".BuildConfig"),
                "VERSION_NAME",
                vendorSdkClassName,
                adapterPackageName + ".Tap" + networkTag + "ManagerHolder");
    }

    /**
     * Declares no methods; detect casts whatever probe it gets to ReflectiveClassProbe before
     * probing any class, so a supported network needs that implementation.
     */
    public interface ClassProbe {
    }

    private AdNetworkCapabilityDetector() {
    }

    public static Capability detect(AdNetworkType networkType) {
        return detect(networkType, new ReflectiveClassProbe(AdNetworkCapabilityDetector.class.getClassLoader()));
    }

    public static Map<AdNetworkType, Capability> detectAll() {
        return detectAll(new ReflectiveClassProbe(AdNetworkCapabilityDetector.class.getClassLoader()));
    }

    public static Map<AdNetworkType, Capability> detectAll(ClassProbe probe) {
        EnumMap<AdNetworkType, Capability> snapshot = new EnumMap<>(AdNetworkType.class);
        for (AdNetworkType networkType : KNOWN_NETWORKS) {
            snapshot.put(networkType, detect(networkType, probe));
        }
        return Collections.unmodifiableMap(snapshot);
    }

    /**
     * A null or unlisted type returns early, before the cast, with all flags false and
     * REASON_UNSUPPORTED_NETWORK. The adapter and the SDK are both probed even when the first is
     * missing, so sdkPresent is still accurate in the adapter-missing result. The entry point is
     * probed only when both exist. Class.forName with initialize=false loads each class without
     * running its static initializer, and any class-not-found, linkage or security failure counts
     * as absent.
     */
    public static Capability detect(AdNetworkType networkType, ClassProbe probe) {
        NetworkSpec spec = getNetworkSpec(networkType);
        if (spec == null) {
            return new Capability(networkType, false, false, false, "", REASON_UNSUPPORTED_NETWORK);
        }

        ReflectiveClassProbe reflectiveProbe = (ReflectiveClassProbe) probe;
        boolean adapterPresent;
        try {
            Class.forName(spec.adapterMarkerClassName, false, reflectiveProbe.classLoader);
            adapterPresent = true;
        } catch (ClassNotFoundException | LinkageError | SecurityException ignore) {
            adapterPresent = false;
        }
        boolean sdkPresent;
        try {
            Class.forName(spec.vendorSdkClassName, false, reflectiveProbe.classLoader);
            sdkPresent = true;
        } catch (ClassNotFoundException | LinkageError | SecurityException ignore) {
            sdkPresent = false;
        }
        // The version is read only from a present adapter, so the adapter-missing result below
        // always carries an empty version.
        String adapterVersion = adapterPresent ? reflectiveProbe.readStaticField(spec.adapterMarkerClassName, spec.versionFieldName) : "";
        if (!adapterPresent) {
            return new Capability(
                    networkType,
                    false,
                    sdkPresent,
                    false,
                    adapterVersion,
                    REASON_ADAPTER_NOT_PACKAGED);
        }
        if (!sdkPresent) {
            return new Capability(
                    networkType,
                    true,
                    false,
                    false,
                    adapterVersion,
                    REASON_SDK_NOT_PACKAGED);
        }

        // For AD_TAP the entry point is the same class as its vendor SDK class, so once sdkPresent
        // is true this probe loads an already-found class.
        boolean entryPointPresent;
        try {
            Class.forName(spec.managerHolderClassName, false, reflectiveProbe.classLoader);
            entryPointPresent = true;
        } catch (ClassNotFoundException | LinkageError | SecurityException ignore) {
            entryPointPresent = false;
        }
        if (!entryPointPresent) {
            return new Capability(
                    networkType,
                    true,
                    true,
                    false,
                    adapterVersion,
                    REASON_ENTRY_POINT_NOT_FOUND);
        }
        return new Capability(networkType, true, true, true, adapterVersion, REASON_AVAILABLE);
    }

    public static String getAdapterMarkerClassName(AdNetworkType networkType) {
        NetworkSpec spec = getNetworkSpec(networkType);
        return spec == null ? "" : spec.adapterMarkerClassName;
    }

    public static String getAdapterPackageName(AdNetworkType networkType) {
        NetworkSpec spec = getNetworkSpec(networkType);
        return spec == null ? "" : spec.adapterPackageName;
    }

    public static String getManagerHolderClassName(AdNetworkType networkType) {
        NetworkSpec spec = getNetworkSpec(networkType);
        return spec == null ? "" : spec.managerHolderClassName;
    }

    /**
     * Builds a new spec on each call. AD_TAP is spelled out because its marker lives in another
     * package, uses SDK_VERSION_NAME, and names one class as both SDK and entry point. The other
     * four follow the optionalNetworkSpec convention. Null and any other type give null, which the
     * public getters turn into an empty string.
     */
    private static NetworkSpec getNetworkSpec(AdNetworkType networkType) {
        if (networkType == null) {
            return null;
        }
        switch (networkType) {
            case AD_TAP:
                return new NetworkSpec(
                        "com.tapsdk.tapad.lib_tapadadapter",
                        "com.tapsdk.tapad.BuildConfig",
                        "SDK_VERSION_NAME",
                        "com.tapsdk.tapad.lib_tapadadapter.TapTapADNManagerHolder",
                        "com.tapsdk.tapad.lib_tapadadapter.TapTapADNManagerHolder");
            case AD_TT:
                return optionalNetworkSpec(
                        "com.tapsdk.tapad.lib_csjadapter",
                        "CSJ",
                        "com.bytedance.sdk.openadsdk.TTAdSdk");
            case AD_GDT:
                return optionalNetworkSpec(
                        "com.tapsdk.tapad.lib_gdtadapter",
                        "GDT",
                        "com.qq.e.comm.managers.GDTAdSdk");
            case AD_IQY:
                return optionalNetworkSpec(
                        "com.tapsdk.tapad.lib_iqyadapter",
                        "IQY",
                        "com.mcto.sspsdk.QySdk");
            case AD_BD:
                return optionalNetworkSpec(
                        "com.tapsdk.tapad.lib_bdadapter",
                        "BD",
                        "com.baidu.mobads.sdk.api.AdSettings");
            default:
                return null;
        }
    }

    public static String getVendorSdkClassName(AdNetworkType networkType) {
        NetworkSpec spec = getNetworkSpec(networkType);
        return spec == null ? "" : spec.vendorSdkClassName;
    }

    /**
     * Immutable outcome of one detection; available is true only together with REASON_AVAILABLE
     * and both presence flags.
     */
    public static final class Capability {
        private final AdNetworkType networkType;
        private final boolean adapterPresent;
        private final boolean sdkPresent;
        private final boolean available;
        private final String adapterVersion;
        private final String unavailableReason;

        public Capability(AdNetworkType networkType, boolean adapterPresent, boolean sdkPresent,
                          boolean available, String adapterVersion, String unavailableReason) {
            this.networkType = networkType;
            this.adapterPresent = adapterPresent;
            this.sdkPresent = sdkPresent;
            this.available = available;
            this.adapterVersion = adapterVersion;
            this.unavailableReason = unavailableReason;
        }

        public String getAdapterVersion() {
            return adapterVersion;
        }

        public AdNetworkType getNetworkType() {
            return networkType;
        }

        public String getUnavailableReason() {
            return unavailableReason;
        }

        public boolean isAdapterPresent() {
            return adapterPresent;
        }

        public boolean isAvailable() {
            return available;
        }

        /**
         * True only when the adapter and SDK classes load but the manager-holder class does not.
         */
        public boolean isBrokenEntryPoint() {
            return REASON_ENTRY_POINT_NOT_FOUND.equals(unavailableReason);
        }

        public boolean isSdkPresent() {
            return sdkPresent;
        }
    }

    public static final class ReflectiveClassProbe implements ClassProbe {
        public final ClassLoader classLoader;

        public ReflectiveClassProbe(ClassLoader classLoader) {
            this.classLoader = classLoader;
        }

        /**
         * Loads the class without initializing it, then reads a public static field by name;
         * Field.get on a static field initializes the class if it has not been initialized yet. A
         * null value, or any reflective, linkage or security failure, yields an empty string, e.g.
         * a missing VERSION_NAME field gives "".
         */
        public final String readStaticField(String className, String fieldName) {
            try {
                Class<?> clazz = Class.forName(className, false, classLoader);
                Field field = clazz.getField(fieldName);
                Object value = field.get(null);
                return value == null ? "" : String.valueOf(value);
            } catch (ReflectiveOperationException | LinkageError | SecurityException ignore) {
                return "";
            }
        }
    }
}
