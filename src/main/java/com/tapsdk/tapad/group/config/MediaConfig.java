/*
 * Holds one media's ad settings: identity strings, an ad network type, per-capability permission
 * flags, display options and a free-form data string. MediaConfigBuilder collects values through
 * chained setters, and build() copies them into a new instance and then applies any global
 * settings last. applyMediaGlobalSettings derives the effective data string from the unchanged
 * base string and parses the personalized-ad flag out of that result. Because it always starts
 * from the base string, it can be called again later to swap settings without stacking merges.
 * toMap exports most fields under snake_case keys, but only after a stack check admits a caller
 * from the com.tapsdk.tapad package.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.FlagParser;
import com.tapsdk.tapad.MediaGlobalSettings;
import com.tapsdk.tapad.NameUtils;
import com.tapsdk.tapad.PersonalAdsTypeParser;
import com.tapsdk.tapad.group.AdNetworkType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏配置的相关信息， 初始化SDK之前请确保每项已进行初始化
 */
public class MediaConfig {
    /**
     * Package prefix that enforceTapadCaller requires of the first stack frame it does not skip as
     * platform or MediaConfig code.
     */
    private static final String TAPAD_PACKAGE_PREFIX = "com.tapsdk.tapad";

    /** 广告网络类型 */
    AdNetworkType type;
    /** 媒体id*/
    String mediaId;
    /** 媒体名称*/
    String mediaName;
    /** 媒体key*/
    String mediaKey;
    /** tap id */
    String tapClientId;
    /** 媒体其他的参数 */
    volatile String data;
    /**
     * Data string as given to the builder and never rewritten after build. Every
     * applyMediaGlobalSettings call therefore merges from this original rather than from an
     * already merged data value.
     */
    String baseData;

    /** 是否允许获取设备信息*/
    boolean isCanUsePhoneState = true;
    /** 是否允许使用android id */
    boolean isCanUseAndroidId = true;
    /** 是否允许使用外部存储器 */
    boolean isCanUseWriteExternal = true;
    /** 是否能获取应用信息 */
    boolean isCanGetInstallList = true;
    /** 是否允许使用获取WIFI列表 */
    boolean isCanUseWifiState = true;
    /** 是否允许使用地理位置 */
    boolean isCanUseLocation = true;
    /** 是否是调试模式 */
    boolean isDebug = false;
    /** 是否支持摇一摇 */
    boolean enableShake = true;
    /** 广告的主题 */
    int theme = 0;
    /** 麦克风录音权限 */
    boolean isCanUseRecordAudio = true;
    /** 是否允许显示通知广告 */
    boolean isAllowShowNotify = true;
    /** 是否允许使用mac地址 */
    boolean isCanUsePhoneMacAddress = true;
    /**
     * Raw builder flag. isPersonalServerAd() reports it only ANDed with isPersonalizedAdEnabled,
     * so true here alone does not make that getter return true.
     */
    boolean isPersonalServerAd = true;
    /** 是否开启个性化广告 */
    volatile boolean isPersonalizedAdEnabled = true;
    /**
     * Raw builder flag, returned unchanged by isAdxServerAd(), unlike isPersonalServerAd which is
     * combined with another flag.
     */
    boolean isAdxServerAd = true;
    /** 是否允许获取用户安装的监听 */
    boolean isCanListeningInstall = true;
    /** 直接下载所允许的网络类型 */
    int directDownloadNetworkType = 4;
    /** 是否支持多进程 */
    boolean isSupportMultiProcess = false;
    /** 是否预加载 */
    boolean isPreLoad = true;
    boolean isSoate = true;
    /** 渠道号 */
    long channel = 999;
    /** 是否支持低版本sdk */
    boolean isSdkVersionNoLimited = false;

    /**
     * Last settings passed to applyMediaGlobalSettings. Null means none, and then
     * getMediaGlobalSettings returns an empty map.
     */
    private MediaGlobalSettings mediaGlobalSettings;

    /**
     * Recomputes data and isPersonalizedAdEnabled from baseData, so the result never depends on
     * earlier calls. With null settings, data falls back to baseData; otherwise it becomes the
     * merge of the settings into baseData. Both fields are volatile, so other threads see the new
     * values.
     */
    public void applyMediaGlobalSettings(MediaGlobalSettings mediaGlobalSettings) {
        this.mediaGlobalSettings = mediaGlobalSettings;
        if (mediaGlobalSettings == null) {
            this.data = this.baseData;
            this.isPersonalizedAdEnabled = FlagParser
                    .parseFlag(PersonalAdsTypeParser.parsePersonalAdsType(baseData));
        } else {
            // The personalized flag is parsed from the merged string, not from baseData, so global
            // settings can change whether personalized ads are enabled.
            this.data = mediaGlobalSettings.merge(this.baseData);
            this.isPersonalizedAdEnabled = FlagParser.parseFlag(PersonalAdsTypeParser.parsePersonalAdsType(this.data));
        }
    }

    public Map<String, String> getMediaGlobalSettings() {
        // Reads the field once, so the null check and snapshot() act on the same object even if
        // applyMediaGlobalSettings replaces it meanwhile.
        MediaGlobalSettings mediaGlobalSettings = this.mediaGlobalSettings;
        if (mediaGlobalSettings == null) {
            return Collections.emptyMap();
        }
        return mediaGlobalSettings.snapshot();
    }

    public long getChannel() {
        return channel;
    }

    public boolean isSoate() {
        return isSoate;
    }

    public boolean isPreLoad() {
        return isPreLoad;
    }

    public boolean isSupportMultiProcess() {
        return isSupportMultiProcess;
    }

    public int getDirectDownloadNetworkType() {
        return directDownloadNetworkType;
    }

    public boolean isCanListeningInstall() {
        return isCanListeningInstall;
    }

    public boolean isAdxServerAd() {
        return isAdxServerAd;
    }

    public boolean isPersonalServerAd() {
        // Example: a config built with withIsPersonalServerAd(true) whose data parses to
        // personalization off returns false here. isPersonalizedAdEnabled() returns the parsed
        // flag alone.
        return isPersonalizedAdEnabled && isPersonalServerAd;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public AdNetworkType getType() {
        return type;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getData() {
        return data;
    }

    public boolean isCanUsePhoneMacAddress() {
        return isCanUsePhoneMacAddress;
    }

    public boolean isCanUsePhoneState() {
        return isCanUsePhoneState;
    }

    public boolean isCanUseAndroidId() {
        return isCanUseAndroidId;
    }

    public boolean isCanUseWriteExternal() {
        return isCanUseWriteExternal;
    }

    public boolean isCanGetInstallList() {
        return isCanGetInstallList;
    }

    public boolean isCanUseWifiState() {
        return isCanUseWifiState;
    }

    public boolean isCanUseLocation() {
        return isCanUseLocation;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableShake() {
        return enableShake;
    }

    public int getTheme() {
        return theme;
    }

    public boolean isCanUseRecordAudio() {
        return isCanUseRecordAudio;
    }

    public boolean isAllowShowNotify() {
        return isAllowShowNotify;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public boolean isPersonalizedAdEnabled() {
        return isPersonalizedAdEnabled;
    }

    public boolean isSdkVersionNoLimited() {
        return isSdkVersionNoLimited;
    }

    public Map<String, Object> toMap() {
        // Any exception from the caller check, including its SecurityException, yields an
        // immutable empty map instead of propagating.
        try {
            enforceTapadCaller("MediaConfig.toMap");
        } catch (Exception e) {
            return Collections.emptyMap();
        }
        // Not every field is exported: tapClientId, data, baseData, isCanUsePhoneMacAddress,
        // isPersonalServerAd, isAdxServerAd, isCanListeningInstall and isSdkVersionNoLimited have
        // no key in this map.
        HashMap<String, Object> map = new HashMap<>();
        // A null type is reported as -1 instead of calling getValue() on null.
        AdNetworkType type = this.type;
        int value;
        if (type != null) {
            value = type.getValue();
        } else {
            value = -1;
        }
        map.put("network_type", value);
        // media_id is taken from the DirichletSdkImpl singleton, while this config's own mediaId
        // is exported as network_media_id.
        map.put("media_id", DirichletSdkImpl.getInstance().mMediaId);
        map.put("media_name", mediaName);
        map.put("media_key", mediaKey);
        map.put("channel", channel);
        map.put("network_media_id", mediaId);
        map.put("direct_download_network_type", directDownloadNetworkType);
        map.put("is_allow_show_notify", isAllowShowNotify);
        map.put("is_can_use_phone_state", isCanUsePhoneState);
        map.put("is_can_use_wifi_state", isCanUseWifiState);
        map.put("is_can_use_write_external", isCanUseWriteExternal);
        map.put("is_can_get_install_list", isCanGetInstallList);
        map.put("is_debug", isDebug);
        map.put("is_can_use_android_id", isCanUseAndroidId);
        map.put("is_can_use_location", isCanUseLocation);
        map.put("is_can_use_record_audio", isCanUseRecordAudio);
        map.put("enable_shake", enableShake);
        map.put("theme", theme);
        map.put("is_support_multi_process", isSupportMultiProcess);
        map.put("is_preload", isPreLoad);
        map.put("is_soate", isSoate);
        // Exports the parsed flag alone, not the combined value that isPersonalServerAd() returns.
        map.put("is_personalized_ad_enabled", isPersonalizedAdEnabled);
        return map;
    }

    /**
     * 检查调用栈中第一个非系统、非本类的调用方是否属于 tapad 包，否则抛出 SecurityException。
     */
    private static void enforceTapadCaller(String apiName) {
        // Frames run from the innermost call outward. Frames of Thread, of this class and of the
        // listed platform packages are skipped, so the first remaining frame is taken as the
        // caller. Example: frames java.lang.Thread, MediaConfig, MediaConfig, com.example.App
        // give: the first three are skipped, com.example.App fails the prefix test, and
        // SecurityException is thrown. A com.tapsdk.tapad class in that position returns normally.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            String className = element.getClassName();
            if (className.equals(Thread.class.getName())
                    || className.equals(MediaConfig.class.getName())
                    || className.startsWith("java.")
                    || className.startsWith("android.")
                    || className.startsWith("javax.")
                    || className.startsWith("kotlin.")
                    || className.startsWith("dalvik.")
                    || className.startsWith("sun.")) {
                continue;
            }
            // Only the first unskipped frame decides; frames further out are not examined.
            if (!className.startsWith(TAPAD_PACKAGE_PREFIX)) {
                throw new SecurityException(NameUtils.concat(
                        apiName,
                        " can only be called from package com.tapsdk.tapad"
                ));
            }
            return;
        }
        // Reached when every frame was skipped and no caller could be identified; this case is
        // rejected too.
        throw new SecurityException(NameUtils.concat(
                apiName,
                " can only be called from package com.tapsdk.tapad"
        ));
    }

    /**
     * Defaults match MediaConfig's field defaults, with two exceptions. type starts as AD_UNKOWN
     * instead of null, and the strings start empty instead of null. There is no setter for the
     * personalized-ad flag; build() derives it from the data string.
     */
    public static final class MediaConfigBuilder {
        private AdNetworkType type = AdNetworkType.AD_UNKOWN;
        private String mediaId = "";
        private String mediaName = "";
        private String mediaKey = "";
        private String tapClientId = "";
        private String data = "";
        private boolean isCanUsePhoneState = true;
        private boolean isCanUseWifiState = true;
        private boolean isCanUseWriteExternal = true;
        private boolean isCanGetInstallList = true;
        private boolean isDebug = false;
        private boolean isCanUseAndroidId = true;
        private boolean enableShake = true;
        private boolean isCanUseRecordAudio = true;
        private boolean isAllowShowNotify = true;
        private int theme;
        private int directDownloadNetworkType;
        private boolean isSupportMultiProcess = false;
        private boolean isCanUseLocation = true;
        private boolean isSoate = true;
        private long channel = 999;
        private boolean isPreLoad = true;
        private boolean isSdkVersionNoLimited = false;
        private boolean isCanUsePhoneMacAddress = true;
        private boolean isPersonalServerAd = true;
        private boolean isAdxServerAd = true;
        private boolean isCanListeningInstall = true;
        /**
         * Optional. If left null, build() keeps the base data unchanged as the effective data.
         */
        private MediaGlobalSettings mediaGlobalSettings;

        public MediaConfigBuilder() {
            // theme would be 0 anyway as an int default, but directDownloadNetworkType needs this
            // assignment to match MediaConfig's default of 4.
            directDownloadNetworkType = 4;
            theme = 0;
        }

        public MediaConfigBuilder withMediaGlobalSettings(MediaGlobalSettings mediaGlobalSettings) {
            this.mediaGlobalSettings = mediaGlobalSettings;
            return this;
        }

        public MediaConfigBuilder withTapClientId(String val) {
            tapClientId = val;
            return this;
        }

        /**
         * Null is accepted and stored; toMap then reports network_type as -1.
         */
        public MediaConfigBuilder withType(AdNetworkType val) {
            type = val;
            return this;
        }

        public MediaConfigBuilder withMediaId(String val) {
            mediaId = val;
            return this;
        }

        /**
         * Stored as data. build() copies it into both MediaConfig.data and baseData, so it becomes
         * the base that global settings merge into.
         */
        public MediaConfigBuilder withBaseData(String val) {
            data = val;
            return this;
        }

        public MediaConfigBuilder withIsCanUsePhoneState(boolean val) {
            isCanUsePhoneState = val;
            return this;
        }

        public MediaConfigBuilder withIsCanUseAndroidId(boolean val) {
            isCanUseAndroidId = val;
            return this;
        }

        public MediaConfigBuilder withIsCanUseWifiState(boolean val) {
            isCanUseWifiState = val;
            return this;
        }

        public MediaConfigBuilder withIsCanUseWriteExternal(boolean val) {
            isCanUseWriteExternal = val;
            return this;
        }

        public MediaConfigBuilder withIsCanGetInstallList(boolean val) {
            isCanGetInstallList = val;
            return this;
        }

        public MediaConfigBuilder withIsCanUseLocation(boolean val) {
            isCanUseLocation = val;
            return this;
        }

        public MediaConfigBuilder withIsDebug(boolean val) {
            isDebug = val;
            return this;
        }

        public MediaConfigBuilder withEnableShake(boolean val) {
            enableShake = val;
            return this;
        }

        public MediaConfigBuilder withTheme(int val) {
            theme = val;
            return this;
        }

        public MediaConfigBuilder withIsCanUseRecordAudio(boolean val) {
            isCanUseRecordAudio = val;
            return this;
        }

        public MediaConfigBuilder withIsAllowShowNotify(boolean val) {
            isAllowShowNotify = val;
            return this;
        }

        public MediaConfigBuilder withMediaName(String val) {
            mediaName = val;
            return this;
        }

        public MediaConfigBuilder withMediaKey(String val) {
            mediaKey = val;
            return this;
        }

        public MediaConfigBuilder withIsCanUsePhoneMacAddress(boolean val) {
            isCanUsePhoneMacAddress = val;
            return this;
        }

        public MediaConfigBuilder withIsPersonalServerAd(boolean val) {
            isPersonalServerAd = val;
            return this;
        }

        public MediaConfigBuilder withIsAdxServerAd(boolean val) {
            isAdxServerAd = val;
            return this;
        }

        public MediaConfigBuilder withIsCanListeningInstall(boolean val) {
            isCanListeningInstall = val;
            return this;
        }

        public MediaConfigBuilder withDirectDownloadNetworkType(int val) {
            directDownloadNetworkType = val;
            return this;
        }

        public MediaConfigBuilder withIsSupportMultiProcess(boolean val) {
            isSupportMultiProcess = val;
            return this;
        }

        public MediaConfigBuilder withIsPreLoad(boolean val) {
            isPreLoad = val;
            return this;
        }

        public MediaConfigBuilder withIsSoate(boolean val) {
            isSoate = val;
            return this;
        }

        public MediaConfigBuilder withChannel(long val) {
            channel = val;
            return this;
        }

        public MediaConfigBuilder withIsSdkVersionNoLimited(boolean val) {
            isSdkVersionNoLimited = val;
            return this;
        }

        /**
         * Creates a new MediaConfig on each call; the builder itself is left unchanged and can
         * build again.
         */
        public MediaConfig build() {
            MediaConfig mediaConfig = new MediaConfig();
            mediaConfig.mediaId = this.mediaId;
            mediaConfig.isCanUseRecordAudio = this.isCanUseRecordAudio;
            mediaConfig.directDownloadNetworkType = this.directDownloadNetworkType;
            mediaConfig.type = this.type;
            mediaConfig.isCanUseWifiState = this.isCanUseWifiState;
            mediaConfig.theme = this.theme;
            mediaConfig.enableShake = this.enableShake;
            mediaConfig.isDebug = this.isDebug;
            mediaConfig.isSupportMultiProcess = this.isSupportMultiProcess;
            mediaConfig.isCanGetInstallList = this.isCanGetInstallList;
            mediaConfig.isCanUseAndroidId = this.isCanUseAndroidId;
            mediaConfig.isAllowShowNotify = this.isAllowShowNotify;
            mediaConfig.mediaName = this.mediaName;
            mediaConfig.mediaKey = this.mediaKey;
            mediaConfig.tapClientId = this.tapClientId;
            // Both fields receive the same builder string. baseData keeps it as the merge source,
            // while data is overwritten by applyMediaGlobalSettings just below.
            mediaConfig.data = this.data;
            mediaConfig.baseData = this.data;
            mediaConfig.isCanUsePhoneState = this.isCanUsePhoneState;
            mediaConfig.isCanUseWriteExternal = this.isCanUseWriteExternal;
            mediaConfig.isCanUseLocation = this.isCanUseLocation;
            mediaConfig.channel = this.channel;
            mediaConfig.isPreLoad = this.isPreLoad;
            mediaConfig.isSoate = this.isSoate;
            mediaConfig.isSdkVersionNoLimited = this.isSdkVersionNoLimited;
            mediaConfig.isCanUsePhoneMacAddress = this.isCanUsePhoneMacAddress;
            mediaConfig.isPersonalServerAd = this.isPersonalServerAd;
            mediaConfig.isAdxServerAd = this.isAdxServerAd;
            mediaConfig.isCanListeningInstall = this.isCanListeningInstall;

            // Must run after baseData is assigned, because it reads baseData to compute data and
            // the personalized flag. Called earlier, it would see null.
            mediaConfig.applyMediaGlobalSettings(this.mediaGlobalSettings);
            return mediaConfig;
        }
    }
}
