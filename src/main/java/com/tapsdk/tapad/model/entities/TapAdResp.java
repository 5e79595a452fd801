/*
 * Defines the response messages on the same ProtoMessage and Schema scheme as the request side. A
 * static SCHEMA per type gives each field number its wire type, nested schema or MAP kind, typed
 * getters read a value by number, and a Builder writes by number and builds through create.
 * BidResponse carries a status code, messages and ids, a repeated list of AdObject, SDK parameters
 * and an AdnDevice. Each AdObject nests interaction, app, material, logo and render details plus
 * repeated monitor URL and header lists, while GlobalConfigResponse carries SDK parameters,
 * telemetry settings, feature flags and notice settings. Many builder setters come in pairs, one
 * taking a built message and one taking a builder, and both write the same field.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.tapsdk.tapad.InteractionTypeEnum;
import com.tapsdk.tapad.MaterialType;
import com.tapsdk.tapad.TriggerStyle;

import java.util.Map;
import java.util.TreeMap;

/**
 * Answer messages of the ad protocol: the bid response with its ad objects and the global config
 * response. The ad server stand-in builds them with the builders.
 */
public final class TapAdResp {

    /**
     * The class only holds the nested message types, and the private constructor keeps it from
     * being instantiated.
     */
    private TapAdResp() {
    }

    /**
     * The answer to a bid request: a status code with an error message and a message, three ids,
     * the ads, SDK dynamic params and an AdnDevice.
     */
    public static final class BidResponse extends ProtoMessage<BidResponse, BidResponse.Builder> {
        /**
         * Field 7 is the repeated ad list. Field 9 uses the request side's TapAdReq.AdnDevice
         * schema, so both directions share one device message type, and referencing it initializes
         * that class first.
         */
        static final Schema<BidResponse, Builder> SCHEMA = new Schema<BidResponse, Builder>(Builder::new)
                .field(1, INT32).field(2, STRING).field(3, STRING).field(4, STRING).field(5, STRING)
                .field(6, STRING).message(7, AdObject.SCHEMA, true).message(8, SdkParam.SCHEMA)
                .message(9, TapAdReq.AdnDevice.SCHEMA);

        BidResponse(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Delegates to the schema. InvalidProtocolBufferException is declared for bytes it can't
         * read.
         */
        public static BidResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        /**
         * Returns a protobuf Parser backed by the same schema, for callers written against the
         * Parser interface instead of parseFrom.
         */
        public static Parser<BidResponse> parser() {
            return SCHEMA.parser();
        }

        public int getCode() {
            return getInt(1);
        }

        /**
         * Field 2 holds the error message, which is separate from the general message in field 3.
         */
        public String getErrorMessage() {
            return getString(2);
        }

        public String getMessage() {
            return getString(3);
        }

        public String getRequestId() {
            return getString(4);
        }

        public String getTrackId() {
            return getString(5);
        }

        public String getRequestUuid() {
            return getString(6);
        }

        /**
         * Returned as the protobuf list type. getAdsCount below gives the size of the same field 7
         * list.
         */
        public Internal.ProtobufList<AdObject> getAdsList() {
            return getList(7);
        }

        public int getAdsCount() {
            return getList(7).size();
        }

        /**
         * Tells whether field 8 was sent, which the value returned by getSdkDynamicParams need not
         * show on its own.
         */
        public boolean hasSdkDynamicParams() {
            return has(8);
        }

        public SdkParam getSdkDynamicParams() {
            return getMessage(8);
        }

        /**
         * Tells whether field 9 was sent. The same check applies to GlobalConfigResponse's field
         * 2.
         */
        public boolean hasAdnDevice() {
            return has(9);
        }

        public TapAdReq.AdnDevice getAdnDevice() {
            return getMessage(9);
        }

        /**
         * Writes the response fields by number and builds a BidResponse through create.
         */
        public static final class Builder extends ProtoMessage.Builder<BidResponse, Builder> {
            @Override
            protected Schema<BidResponse, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected BidResponse create(TreeMap<Integer, Object> values) {
                return new BidResponse(values);
            }

            /**
             * The status code is an INT32 in field 1.
             */
            public Builder setCode(int v) {
                return set(1, v);
            }

            public Builder setErrorMessage(String v) {
                return set(2, v);
            }

            public Builder setMessage(String v) {
                return set(3, v);
            }

            public Builder setRequestId(String v) {
                return set(4, v);
            }

            public Builder setTrackId(String v) {
                return set(5, v);
            }

            public Builder setRequestUuid(String v) {
                return set(6, v);
            }

            /**
             * Appends to field 7, so ads keep the order in which they are added. The builder
             * overload below appends to the same list.
             */
            public Builder addAds(AdObject v) {
                return add(7, v);
            }

            public Builder addAds(AdObject.Builder v) {
                return add(7, v);
            }

            /**
             * Appends every element of the iterable to field 7 after any ads already added.
             */
            public Builder addAllAds(Iterable<? extends AdObject> v) {
                return addAll(7, v);
            }

            public Builder setSdkDynamicParams(SdkParam v) {
                return set(8, v);
            }

            /**
             * Accepts the builder form of the params and writes the same field 8 as the overload
             * above.
             */
            public Builder setSdkDynamicParams(SdkParam.Builder v) {
                return set(8, v);
            }

            public Builder setAdnDevice(TapAdReq.AdnDevice v) {
                return set(9, v);
            }

            public Builder setAdnDevice(TapAdReq.AdnDevice.Builder v) {
                return set(9, v);
            }
        }
    }

    /**
     * One ad: ids, expiry and price, a button label, button and view interactions, app, material,
     * logo and render details, highlight tags, an extra-info map, monitor URL and header lists,
     * and several display settings.
     */
    public static final class AdObject extends ProtoMessage<AdObject, AdObject.Builder> {
        /**
         * Fields 15 to 24 are repeated strings and fields 25 to 30 are repeated DynamicHeader
         * lists. Field 14 is the MAP for media extra info, field 13 is the repeated tag list, and
         * fields 7 and 8 share the InteractionInfo schema, one for the button and one for the
         * view.
         */
        static final Schema<AdObject, Builder> SCHEMA = new Schema<AdObject, Builder>(Builder::new)
                .field(1, STRING).field(2, INT64).field(3, INT64).field(4, INT64).field(5, INT64)
                .field(6, STRING).message(7, InteractionInfo.SCHEMA).message(8, InteractionInfo.SCHEMA)
                .message(9, AppInfo.SCHEMA).message(10, MaterialInfo.SCHEMA).message(11, LogoInfo.SCHEMA)
                .message(12, RenderStyles.SCHEMA).message(13, TagDetail.SCHEMA, true).field(14, MAP)
                .field(15, STRING, true).field(16, STRING, true).field(17, STRING, true)
                .field(18, STRING, true).field(19, STRING, true).field(20, STRING, true)
                .field(21, STRING, true).field(22, STRING, true).field(23, STRING, true)
                .field(24, STRING, true).message(25, DynamicHeader.SCHEMA, true)
                .message(26, DynamicHeader.SCHEMA, true).message(27, DynamicHeader.SCHEMA, true)
                .message(28, DynamicHeader.SCHEMA, true).message(29, DynamicHeader.SCHEMA, true)
                .message(30, DynamicHeader.SCHEMA, true).field(31, INT32).field(32, STRING)
                .field(33, STRING).field(34, INT32).field(35, STRING).field(36, INT32).field(37, INT32);

        AdObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AdObject parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        /**
         * Exposes the schema's Parser for a single ad, which lets ads be read on their own as well
         * as inside a BidResponse.
         */
        public static Parser<AdObject> parser() {
            return SCHEMA.parser();
        }

        public String getTrackId() {
            return getString(1);
        }

        /**
         * Field 2 is an INT64, so the expiry is read as a long. ApkUrlInfo, VideoInfo and HtmlInfo
         * each carry their own expire time as well.
         */
        public long getExpireTime() {
            return getLong(2);
        }

        /**
         * The bid price is an INT64 in field 3.
         */
        public long getBidPrice() {
            return getLong(3);
        }

        public long getSpaceId() {
            return getLong(4);
        }

        /**
         * The ad's mina id in field 5, which is separate from its space id in field 4.
         */
        public long getMinaId() {
            return getLong(5);
        }

        public String getBtnName() {
            return getString(6);
        }

        /**
         * Tells whether the button interaction in field 7 was sent. The view interaction has its
         * own check, hasViewInteractionInfo.
         */
        public boolean hasBtnInteractionInfo() {
            return has(7);
        }

        public InteractionInfo getBtnInteractionInfo() {
            return getMessage(7);
        }

        public boolean hasViewInteractionInfo() {
            return has(8);
        }

        public InteractionInfo getViewInteractionInfo() {
            return getMessage(8);
        }

        /**
         * The has-checks for fields 9 to 12 each report whether that nested message was sent,
         * which the matching getter need not show.
         */
        public boolean hasAppInfo() {
            return has(9);
        }

        public AppInfo getAppInfo() {
            return getMessage(9);
        }

        public boolean hasMaterialInfo() {
            return has(10);
        }

        public MaterialInfo getMaterialInfo() {
            return getMessage(10);
        }

        public boolean hasLogoInfo() {
            return has(11);
        }

        public LogoInfo getLogoInfo() {
            return getMessage(11);
        }

        public boolean hasRenderStyles() {
            return has(12);
        }

        public RenderStyles getRenderStyles() {
            return getMessage(12);
        }

        /**
         * The repeated TagDetail field 13. The entities TagDetail class copies each tag's name
         * out.
         */
        public Internal.ProtobufList<TagDetail> getHighlightTagsList() {
            return getList(13);
        }

        public int getHighlightTagsCount() {
            return getList(13).size();
        }

        /**
         * Reads MAP field 14 as a String-to-String map, filled by putAllMediaExtraInfo.
         */
        public Map<String, String> getMediaExtraInfoMap() {
            return getMap(14);
        }

        /**
         * Field 15 holds the view monitor URLs. Its headers live in field 25, read by
         * getViewMonitorHeadersList.
         */
        public Internal.ProtobufList<String> getViewMonitorUrlsList() {
            return getList(15);
        }

        public int getViewMonitorUrlsCount() {
            return getList(15).size();
        }

        /**
         * Field 16 holds the click monitor URLs, and their headers are in field 26.
         */
        public Internal.ProtobufList<String> getClickMonitorUrlsList() {
            return getList(16);
        }

        public int getClickMonitorUrlsCount() {
            return getList(16).size();
        }

        /**
         * Field 17 holds the video view monitor URLs, and their headers are in field 27.
         */
        public Internal.ProtobufList<String> getVideoViewMonitorUrlsList() {
            return getList(17);
        }

        public int getVideoViewMonitorUrlsCount() {
            return getList(17).size();
        }

        /**
         * Field 18 holds the open-deeplink monitor URLs, and their headers are in field 28.
         */
        public Internal.ProtobufList<String> getOpenDeeplinkMonitorUrlsList() {
            return getList(18);
        }

        public int getOpenDeeplinkMonitorUrlsCount() {
            return getList(18).size();
        }

        /**
         * Fields 19 and 20 hold the deeplink success and deeplink failure URL lists. Neither has a
         * header list among fields 25 to 30.
         */
        public Internal.ProtobufList<String> getDpSuccessMonitorUrlsList() {
            return getList(19);
        }

        public int getDpSuccessMonitorUrlsCount() {
            return getList(19).size();
        }

        public Internal.ProtobufList<String> getDpFailedMonitorUrlsList() {
            return getList(20);
        }

        public int getDpFailedMonitorUrlsCount() {
            return getList(20).size();
        }

        /**
         * Field 21 holds the install-start URLs, and their headers are in field 29.
         */
        public Internal.ProtobufList<String> getInstallStartMonitorUrlsList() {
            return getList(21);
        }

        public int getInstallStartMonitorUrlsCount() {
            return getList(21).size();
        }

        /**
         * Field 22 holds the installed URLs, and their headers are in field 30.
         */
        public Internal.ProtobufList<String> getInstalledMonitorUrlsList() {
            return getList(22);
        }

        public int getInstalledMonitorUrlsCount() {
            return getList(22).size();
        }

        /**
         * Field 23 holds the reminder activation URLs, which have no paired header list.
         */
        public Internal.ProtobufList<String> getReminderActivationMonitorUrlsList() {
            return getList(23);
        }

        public int getReminderActivationMonitorUrlsCount() {
            return getList(23).size();
        }

        /**
         * Field 24 holds the win notice URLs. Like fields 19, 20 and 23, it has no paired header
         * list.
         */
        public Internal.ProtobufList<String> getWinNoticeUrlsList() {
            return getList(24);
        }

        public int getWinNoticeUrlsCount() {
            return getList(24).size();
        }

        /**
         * Field 25 holds the headers for the view monitor URLs in field 15. Header lists exist
         * only for the view, click, video-view, open-deeplink, install-start and installed
         * monitors.
         */
        public Internal.ProtobufList<DynamicHeader> getViewMonitorHeadersList() {
            return getList(25);
        }

        public int getViewMonitorHeadersCount() {
            return getList(25).size();
        }

        public Internal.ProtobufList<DynamicHeader> getClickMonitorHeadersList() {
            return getList(26);
        }

        public int getClickMonitorHeadersCount() {
            return getList(26).size();
        }

        public Internal.ProtobufList<DynamicHeader> getVideoViewMonitorHeadersList() {
            return getList(27);
        }

        public int getVideoViewMonitorHeadersCount() {
            return getList(27).size();
        }

        public Internal.ProtobufList<DynamicHeader> getOpenDeeplinkMonitorHeadersList() {
            return getList(28);
        }

        public int getOpenDeeplinkMonitorHeadersCount() {
            return getList(28).size();
        }

        public Internal.ProtobufList<DynamicHeader> getInstallStartMonitorHeadersList() {
            return getList(29);
        }

        public int getInstallStartMonitorHeadersCount() {
            return getList(29).size();
        }

        public Internal.ProtobufList<DynamicHeader> getInstalledMonitorHeadersList() {
            return getList(30);
        }

        public int getInstalledMonitorHeadersCount() {
            return getList(30).size();
        }

        /**
         * The incentive time is an INT32 in field 31.
         */
        public int getIncentiveTime() {
            return getInt(31);
        }

        public String getExtra() {
            return getString(32);
        }

        /**
         * The lottie overlay and the express feed ad style are strings, in fields 33 and 35, while
         * the banner style between them is an INT32.
         */
        public String getLottieOverlay() {
            return getString(33);
        }

        public int getBannerStyle() {
            return getInt(34);
        }

        public String getExpressFeedAdStyle() {
            return getString(35);
        }

        /**
         * Fields 36 and 37 are INT32 settings, read as plain ints with no enum mapping.
         */
        public int getDefaultOpenWebMode() {
            return getInt(36);
        }

        public int getShowApkOpenDialog() {
            return getInt(37);
        }

        /**
         * Writes the ad fields by number and builds an AdObject through create. The list adders
         * append, and nothing in this builder removes list entries.
         */
        public static final class Builder extends ProtoMessage.Builder<AdObject, Builder> {
            @Override
            protected Schema<AdObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected AdObject create(TreeMap<Integer, Object> values) {
                return new AdObject(values);
            }

            public Builder setTrackId(String v) {
                return set(1, v);
            }

            /**
             * Takes a long to match the INT64 field 2.
             */
            public Builder setExpireTime(long v) {
                return set(2, v);
            }

            public Builder setBidPrice(long v) {
                return set(3, v);
            }

            public Builder setSpaceId(long v) {
                return set(4, v);
            }

            public Builder setMinaId(long v) {
                return set(5, v);
            }

            public Builder setBtnName(String v) {
                return set(6, v);
            }

            public Builder setBtnInteractionInfo(InteractionInfo v) {
                return set(7, v);
            }

            /**
             * Accepts the builder form and writes the same field 7 as the overload above.
             */
            public Builder setBtnInteractionInfo(InteractionInfo.Builder v) {
                return set(7, v);
            }

            public Builder setViewInteractionInfo(InteractionInfo v) {
                return set(8, v);
            }

            /**
             * Writes the view interaction in field 8, which is kept separate from the button
             * interaction in field 7.
             */
            public Builder setViewInteractionInfo(InteractionInfo.Builder v) {
                return set(8, v);
            }

            public Builder setAppInfo(AppInfo v) {
                return set(9, v);
            }

            /**
             * Accepts the builder form of AppInfo and writes the same field 9 as the overload
             * above.
             */
            public Builder setAppInfo(AppInfo.Builder v) {
                return set(9, v);
            }

            public Builder setMaterialInfo(MaterialInfo v) {
                return set(10, v);
            }

            public Builder setMaterialInfo(MaterialInfo.Builder v) {
                return set(10, v);
            }

            public Builder setLogoInfo(LogoInfo v) {
                return set(11, v);
            }

            public Builder setLogoInfo(LogoInfo.Builder v) {
                return set(11, v);
            }

            /**
             * This is TapAdResp.RenderStyles, the wire message. The entities RenderStyles class is
             * built from it and copies its three ints out.
             */
            public Builder setRenderStyles(RenderStyles v) {
                return set(12, v);
            }

            public Builder setRenderStyles(RenderStyles.Builder v) {
                return set(12, v);
            }

            /**
             * Appends one tag to field 13. The builder overload and addAllHighlightTags append to
             * the same list.
             */
            public Builder addHighlightTags(TagDetail v) {
                return add(13, v);
            }

            public Builder addHighlightTags(TagDetail.Builder v) {
                return add(13, v);
            }

            public Builder addAllHighlightTags(Iterable<? extends TagDetail> v) {
                return addAll(13, v);
            }

            /**
             * Adds the given entries to MAP field 14, which getMediaExtraInfoMap reads back.
             */
            public Builder putAllMediaExtraInfo(Map<String, String> v) {
                return putAll(14, v);
            }

            /**
             * Appends one URL to field 15. addAllViewMonitorUrls appends a whole iterable to the
             * same list.
             */
            public Builder addViewMonitorUrls(String v) {
                return add(15, v);
            }

            public Builder addAllViewMonitorUrls(Iterable<? extends String> v) {
                return addAll(15, v);
            }

            /**
             * Appends to field 16, the click monitor list.
             */
            public Builder addClickMonitorUrls(String v) {
                return add(16, v);
            }

            public Builder addAllClickMonitorUrls(Iterable<? extends String> v) {
                return addAll(16, v);
            }

            public Builder addVideoViewMonitorUrls(String v) {
                return add(17, v);
            }

            public Builder addAllVideoViewMonitorUrls(Iterable<? extends String> v) {
                return addAll(17, v);
            }

            public Builder addOpenDeeplinkMonitorUrls(String v) {
                return add(18, v);
            }

            public Builder addAllOpenDeeplinkMonitorUrls(Iterable<? extends String> v) {
                return addAll(18, v);
            }

            /**
             * Appends to field 19, the deeplink success list.
             */
            public Builder addDpSuccessMonitorUrls(String v) {
                return add(19, v);
            }

            public Builder addAllDpSuccessMonitorUrls(Iterable<? extends String> v) {
                return addAll(19, v);
            }

            /**
             * Appends to field 20, the deeplink failure list.
             */
            public Builder addDpFailedMonitorUrls(String v) {
                return add(20, v);
            }

            public Builder addAllDpFailedMonitorUrls(Iterable<? extends String> v) {
                return addAll(20, v);
            }

            public Builder addInstallStartMonitorUrls(String v) {
                return add(21, v);
            }

            public Builder addAllInstallStartMonitorUrls(Iterable<? extends String> v) {
                return addAll(21, v);
            }

            public Builder addInstalledMonitorUrls(String v) {
                return add(22, v);
            }

            public Builder addAllInstalledMonitorUrls(Iterable<? extends String> v) {
                return addAll(22, v);
            }

            /**
             * Appends to field 23, the reminder activation list.
             */
            public Builder addReminderActivationMonitorUrls(String v) {
                return add(23, v);
            }

            public Builder addAllReminderActivationMonitorUrls(Iterable<? extends String> v) {
                return addAll(23, v);
            }

            /**
             * Appends to field 24, the win notice list.
             */
            public Builder addWinNoticeUrls(String v) {
                return add(24, v);
            }

            public Builder addAllWinNoticeUrls(Iterable<? extends String> v) {
                return addAll(24, v);
            }

            /**
             * Appends one header to field 25, the headers paired with the view monitor URLs.
             */
            public Builder addViewMonitorHeaders(DynamicHeader v) {
                return add(25, v);
            }

            public Builder addViewMonitorHeaders(DynamicHeader.Builder v) {
                return add(25, v);
            }

            public Builder addAllViewMonitorHeaders(Iterable<? extends DynamicHeader> v) {
                return addAll(25, v);
            }

            /**
             * Appends to field 26, the headers paired with the click monitor URLs.
             */
            public Builder addClickMonitorHeaders(DynamicHeader v) {
                return add(26, v);
            }

            public Builder addClickMonitorHeaders(DynamicHeader.Builder v) {
                return add(26, v);
            }

            public Builder addAllClickMonitorHeaders(Iterable<? extends DynamicHeader> v) {
                return addAll(26, v);
            }

            public Builder addVideoViewMonitorHeaders(DynamicHeader v) {
                return add(27, v);
            }

            public Builder addVideoViewMonitorHeaders(DynamicHeader.Builder v) {
                return add(27, v);
            }

            public Builder addAllVideoViewMonitorHeaders(Iterable<? extends DynamicHeader> v) {
                return addAll(27, v);
            }

            public Builder addOpenDeeplinkMonitorHeaders(DynamicHeader v) {
                return add(28, v);
            }

            public Builder addOpenDeeplinkMonitorHeaders(DynamicHeader.Builder v) {
                return add(28, v);
            }

            public Builder addAllOpenDeeplinkMonitorHeaders(Iterable<? extends DynamicHeader> v) {
                return addAll(28, v);
            }

            /**
             * Appends to field 29, the headers paired with the install-start URLs.
             */
            public Builder addInstallStartMonitorHeaders(DynamicHeader v) {
                return add(29, v);
            }

            public Builder addInstallStartMonitorHeaders(DynamicHeader.Builder v) {
                return add(29, v);
            }

            public Builder addAllInstallStartMonitorHeaders(Iterable<? extends DynamicHeader> v) {
                return addAll(29, v);
            }

            public Builder addInstalledMonitorHeaders(DynamicHeader v) {
                return add(30, v);
            }

            public Builder addInstalledMonitorHeaders(DynamicHeader.Builder v) {
                return add(30, v);
            }

            public Builder addAllInstalledMonitorHeaders(Iterable<? extends DynamicHeader> v) {
                return addAll(30, v);
            }

            /**
             * Takes an int to match the INT32 field 31.
             */
            public Builder setIncentiveTime(int v) {
                return set(31, v);
            }

            public Builder setExtra(String v) {
                return set(32, v);
            }

            public Builder setLottieOverlay(String v) {
                return set(33, v);
            }

            /**
             * Field 34 is an INT32, while the neighbouring express feed ad style in field 35 is a
             * string.
             */
            public Builder setBannerStyle(int v) {
                return set(34, v);
            }

            public Builder setExpressFeedAdStyle(String v) {
                return set(35, v);
            }

            public Builder setDefaultOpenWebMode(int v) {
                return set(36, v);
            }

            public Builder setShowApkOpenDialog(int v) {
                return set(37, v);
            }
        }
    }

    /**
     * Details of the app an ad promotes: name, package, sizes, MD5 and verify type, version,
     * download URLs and type, icon, developer and description text, policy URLs, two scores, an
     * app id and an avatar video.
     */
    public static final class AppInfo extends ProtoMessage<AppInfo, AppInfo.Builder> {
        /**
         * Field 8 is the repeated APK URL list, and fields 10 and 19 nest an icon image and an
         * avatar video. Fields 16 and 17 are DOUBLE scores.
         */
        static final Schema<AppInfo, Builder> SCHEMA = new Schema<AppInfo, Builder>(Builder::new)
                .field(1, STRING).field(2, STRING).field(3, STRING).field(4, INT64).field(5, STRING)
                .field(6, INT32).field(7, STRING).message(8, ApkUrlInfo.SCHEMA, true).field(9, INT32)
                .message(10, ImageInfo.SCHEMA).field(11, STRING).field(12, STRING).field(13, STRING)
                .field(14, STRING).field(15, STRING).field(16, DOUBLE).field(17, DOUBLE).field(18, STRING)
                .message(19, VideoInfo.SCHEMA);

        AppInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getAppName() {
            return getString(1);
        }

        public String getPackageName() {
            return getString(2);
        }

        /**
         * Field 3 is a string and is kept apart from the numeric APK size in field 4.
         */
        public String getAppSize() {
            return getString(3);
        }

        public long getApkSize() {
            return getLong(4);
        }

        /**
         * The APK MD5 string sits in field 5, next to the INT32 verify type in field 6.
         */
        public String getApkMd5() {
            return getString(5);
        }

        public int getVerifyType() {
            return getInt(6);
        }

        public String getVersionName() {
            return getString(7);
        }

        /**
         * The repeated ApkUrlInfo field 8, where each entry carries its own URL and expiry.
         */
        public Internal.ProtobufList<ApkUrlInfo> getApkUrlsList() {
            return getList(8);
        }

        public int getApkUrlsCount() {
            return getList(8).size();
        }

        /**
         * The download type is an INT32 in field 9.
         */
        public int getDownloadType() {
            return getInt(9);
        }

        /**
         * Tells whether the icon in field 10 was sent.
         */
        public boolean hasIconInfo() {
            return has(10);
        }

        public ImageInfo getIconInfo() {
            return getMessage(10);
        }

        public String getDeveloperName() {
            return getString(11);
        }

        public String getAppDescription() {
            return getString(12);
        }

        public String getPrivacyUrl() {
            return getString(13);
        }

        public String getPermissionUrl() {
            return getString(14);
        }

        public String getFunctionDescUrl() {
            return getString(15);
        }

        /**
         * Both scores are doubles: the score in field 16 and the tap score in field 17.
         */
        public double getScore() {
            return getDouble(16);
        }

        public double getTapScore() {
            return getDouble(17);
        }

        public String getAppId() {
            return getString(18);
        }

        /**
         * Tells whether the avatar video in field 19 was sent.
         */
        public boolean hasAvatarVideo() {
            return has(19);
        }

        public VideoInfo getAvatarVideo() {
            return getMessage(19);
        }

        /**
         * Writes the app fields by number and builds an AppInfo through create.
         */
        public static final class Builder extends ProtoMessage.Builder<AppInfo, Builder> {
            @Override
            protected Schema<AppInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected AppInfo create(TreeMap<Integer, Object> values) {
                return new AppInfo(values);
            }

            public Builder setAppName(String v) {
                return set(1, v);
            }

            public Builder setPackageName(String v) {
                return set(2, v);
            }

            public Builder setAppSize(String v) {
                return set(3, v);
            }

            public Builder setApkSize(long v) {
                return set(4, v);
            }

            public Builder setApkMd5(String v) {
                return set(5, v);
            }

            public Builder setVerifyType(int v) {
                return set(6, v);
            }

            public Builder setVersionName(String v) {
                return set(7, v);
            }

            /**
             * Appends to field 8, while setApkUrlInfo at the end of this builder clears the list
             * first. For example, calling add, add and then set leaves only the URL from the set
             * call.
             */
            public Builder addApkUrls(ApkUrlInfo v) {
                return add(8, v);
            }

            public Builder addApkUrls(ApkUrlInfo.Builder v) {
                return add(8, v);
            }

            /**
             * Appends every element of the iterable after any URLs already in field 8.
             */
            public Builder addAllApkUrls(Iterable<? extends ApkUrlInfo> v) {
                return addAll(8, v);
            }

            public Builder setDownloadType(int v) {
                return set(9, v);
            }

            public Builder setIconInfo(ImageInfo v) {
                return set(10, v);
            }

            /**
             * Accepts the ImageInfo builder and writes the same field 10 as the overload above.
             */
            public Builder setIconInfo(ImageInfo.Builder v) {
                return set(10, v);
            }

            public Builder setDeveloperName(String v) {
                return set(11, v);
            }

            public Builder setAppDescription(String v) {
                return set(12, v);
            }

            public Builder setPrivacyUrl(String v) {
                return set(13, v);
            }

            public Builder setPermissionUrl(String v) {
                return set(14, v);
            }

            public Builder setFunctionDescUrl(String v) {
                return set(15, v);
            }

            /**
             * Takes a double to match the DOUBLE field 16, as setTapScore does for field 17.
             */
            public Builder setScore(double v) {
                return set(16, v);
            }

            public Builder setTapScore(double v) {
                return set(17, v);
            }

            public Builder setAppId(String v) {
                return set(18, v);
            }

            public Builder setAvatarVideo(VideoInfo v) {
                return set(19, v);
            }

            /**
             * Accepts the VideoInfo builder and writes the same field 19 as the overload above.
             */
            public Builder setAvatarVideo(VideoInfo.Builder v) {
                return set(19, v);
            }

            /** Replaces the mirror list with one URL. */
            public Builder setApkUrlInfo(ApkUrlInfo.Builder v) {
                values.remove(8);
                return add(8, v);
            }
        }
    }

    /**
     * One download URL with its own expire time.
     */
    public static final class ApkUrlInfo extends ProtoMessage<ApkUrlInfo, ApkUrlInfo.Builder> {
        /**
         * The URL is a string in field 1 and the expiry is an INT64 in field 2.
         */
        static final Schema<ApkUrlInfo, Builder> SCHEMA = new Schema<ApkUrlInfo, Builder>(Builder::new)
                .field(1, STRING).field(2, INT64);

        ApkUrlInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getUrl() {
            return getString(1);
        }

        public long getExpireTime() {
            return getLong(2);
        }

        public static final class Builder extends ProtoMessage.Builder<ApkUrlInfo, Builder> {
            @Override
            protected Schema<ApkUrlInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected ApkUrlInfo create(TreeMap<Integer, Object> values) {
                return new ApkUrlInfo(values);
            }

            public Builder setUrl(String v) {
                return set(1, v);
            }

            public Builder setExpireTime(long v) {
                return set(2, v);
            }
        }
    }

    /**
     * How a tap is handled: interaction type, type and confirm type, deep link, jump URL, trigger
     * style and a params map.
     */
    public static final class InteractionInfo extends ProtoMessage<InteractionInfo, InteractionInfo.Builder> {
        /**
         * Fields 1, 2, 3 and 6 are INT32 and field 7 is a MAP. The interaction type and trigger
         * style are stored as numbers even though the builder takes enums for them.
         */
        static final Schema<InteractionInfo, Builder> SCHEMA = new Schema<InteractionInfo, Builder>(Builder::new)
                .field(1, INT32).field(2, INT32).field(3, INT32).field(4, STRING).field(5, STRING)
                .field(6, INT32).field(7, MAP);

        InteractionInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Returns the raw int in field 1, while setInteractionType takes the InteractionTypeEnum.
         * Readers map the number back themselves.
         */
        public int getInteractionTypeValue() {
            return getInt(1);
        }

        public int getType() {
            return getInt(2);
        }

        public int getConfirmType() {
            return getInt(3);
        }

        /**
         * The deep link in field 4 and the jump URL in field 5 are separate strings.
         */
        public String getDeepLink() {
            return getString(4);
        }

        public String getJumpUrl() {
            return getString(5);
        }

        /**
         * Returns the raw int in field 6, while setTriggerStyle takes the TriggerStyle enum.
         */
        public int getTriggerStyleValue() {
            return getInt(6);
        }

        /**
         * Reads MAP field 7 as a String-to-String map, filled by putAllParams.
         */
        public Map<String, String> getParamsMap() {
            return getMap(7);
        }

        public static final class Builder extends ProtoMessage.Builder<InteractionInfo, Builder> {
            @Override
            protected Schema<InteractionInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected InteractionInfo create(TreeMap<Integer, Object> values) {
                return new InteractionInfo(values);
            }

            /**
             * Stores the enum in the INT32 field 1, which getInteractionTypeValue reads back as an
             * int.
             */
            public Builder setInteractionType(InteractionTypeEnum v) {
                return set(1, v);
            }

            public Builder setType(int v) {
                return set(2, v);
            }

            public Builder setConfirmType(int v) {
                return set(3, v);
            }

            public Builder setDeepLink(String v) {
                return set(4, v);
            }

            public Builder setJumpUrl(String v) {
                return set(5, v);
            }

            /**
             * Stores the enum in the INT32 field 6, which getTriggerStyleValue reads back as an
             * int.
             */
            public Builder setTriggerStyle(TriggerStyle v) {
                return set(6, v);
            }

            /**
             * Adds the given entries to MAP field 7.
             */
            public Builder putAllParams(Map<String, String> v) {
                return putAll(7, v);
            }
        }
    }

    /**
     * Creative content: a title, a description, an image list with an image mode, a material type,
     * and video and HTML lists.
     */
    public static final class MaterialInfo extends ProtoMessage<MaterialInfo, MaterialInfo.Builder> {
        /**
         * Fields 3, 6 and 7 are repeated nested lists of ImageInfo, VideoInfo and HtmlInfo. Fields
         * 4 and 5 are INT32.
         */
        static final Schema<MaterialInfo, Builder> SCHEMA = new Schema<MaterialInfo, Builder>(Builder::new)
                .field(1, STRING).field(2, STRING).message(3, ImageInfo.SCHEMA, true).field(4, INT32)
                .field(5, INT32).message(6, VideoInfo.SCHEMA, true).message(7, HtmlInfo.SCHEMA, true);

        MaterialInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getTitle() {
            return getString(1);
        }

        public String getDescription() {
            return getString(2);
        }

        public Internal.ProtobufList<ImageInfo> getImagesList() {
            return getList(3);
        }

        public int getImagesCount() {
            return getList(3).size();
        }

        public int getImageMode() {
            return getInt(4);
        }

        /**
         * Returns the raw int in field 5, while setMaterialType takes the MaterialType enum.
         */
        public int getMaterialTypeValue() {
            return getInt(5);
        }

        public Internal.ProtobufList<VideoInfo> getVideosList() {
            return getList(6);
        }

        public int getVideosCount() {
            return getList(6).size();
        }

        public Internal.ProtobufList<HtmlInfo> getHtmlsList() {
            return getList(7);
        }

        public int getHtmlsCount() {
            return getList(7).size();
        }

        /**
         * Writes the material fields by number and builds a MaterialInfo through create. The three
         * list fields only ever grow through the add methods.
         */
        public static final class Builder extends ProtoMessage.Builder<MaterialInfo, Builder> {
            @Override
            protected Schema<MaterialInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected MaterialInfo create(TreeMap<Integer, Object> values) {
                return new MaterialInfo(values);
            }

            public Builder setTitle(String v) {
                return set(1, v);
            }

            public Builder setDescription(String v) {
                return set(2, v);
            }

            /**
             * Appends one image to field 3, in call order.
             */
            public Builder addImages(ImageInfo v) {
                return add(3, v);
            }

            public Builder addImages(ImageInfo.Builder v) {
                return add(3, v);
            }

            public Builder addAllImages(Iterable<? extends ImageInfo> v) {
                return addAll(3, v);
            }

            public Builder setImageMode(int v) {
                return set(4, v);
            }

            /**
             * Stores the enum in the INT32 field 5, which getMaterialTypeValue reads back as an
             * int.
             */
            public Builder setMaterialType(MaterialType v) {
                return set(5, v);
            }

            /**
             * Appends one video to field 6. The builder overload and addAllVideos append to the
             * same list.
             */
            public Builder addVideos(VideoInfo v) {
                return add(6, v);
            }

            public Builder addVideos(VideoInfo.Builder v) {
                return add(6, v);
            }

            public Builder addAllVideos(Iterable<? extends VideoInfo> v) {
                return addAll(6, v);
            }

            /**
             * Appends one HTML entry to field 7.
             */
            public Builder addHtmls(HtmlInfo v) {
                return add(7, v);
            }

            public Builder addHtmls(HtmlInfo.Builder v) {
                return add(7, v);
            }

            public Builder addAllHtmls(Iterable<? extends HtmlInfo> v) {
                return addAll(7, v);
            }
        }
    }

    /**
     * An image URL with INT32 width and height. It serves AppInfo's icon, VideoInfo's cover,
     * LogoInfo's image and MaterialInfo's image list.
     */
    public static final class ImageInfo extends ProtoMessage<ImageInfo, ImageInfo.Builder> {
        static final Schema<ImageInfo, Builder> SCHEMA = new Schema<ImageInfo, Builder>(Builder::new)
                .field(1, STRING).field(2, INT32).field(3, INT32);

        ImageInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getImageUrl() {
            return getString(1);
        }

        public int getWidth() {
            return getInt(2);
        }

        public int getHeight() {
            return getInt(3);
        }

        public static final class Builder extends ProtoMessage.Builder<ImageInfo, Builder> {
            @Override
            protected Schema<ImageInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected ImageInfo create(TreeMap<Integer, Object> values) {
                return new ImageInfo(values);
            }

            public Builder setImageUrl(String v) {
                return set(1, v);
            }

            public Builder setWidth(int v) {
                return set(2, v);
            }

            public Builder setHeight(int v) {
                return set(3, v);
            }
        }
    }

    /**
     * A video URL, a cover image, an expiry time, a volume level and a duration. It is used both
     * in MaterialInfo's video list and as AppInfo's avatar video.
     */
    public static final class VideoInfo extends ProtoMessage<VideoInfo, VideoInfo.Builder> {
        /**
         * Field 2 nests the ImageInfo schema for the cover, field 3 is an INT64 expiry, and fields
         * 4 and 5 are INT32.
         */
        static final Schema<VideoInfo, Builder> SCHEMA = new Schema<VideoInfo, Builder>(Builder::new)
                .field(1, STRING).message(2, ImageInfo.SCHEMA).field(3, INT64).field(4, INT32)
                .field(5, INT32);

        VideoInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getVideoUrl() {
            return getString(1);
        }

        /**
         * Tells whether the cover in field 2 was sent.
         */
        public boolean hasCover() {
            return has(2);
        }

        public ImageInfo getCover() {
            return getMessage(2);
        }

        public long getExpireTime() {
            return getLong(3);
        }

        public int getVolumeLevel() {
            return getInt(4);
        }

        public int getDuration() {
            return getInt(5);
        }

        public static final class Builder extends ProtoMessage.Builder<VideoInfo, Builder> {
            @Override
            protected Schema<VideoInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected VideoInfo create(TreeMap<Integer, Object> values) {
                return new VideoInfo(values);
            }

            public Builder setVideoUrl(String v) {
                return set(1, v);
            }

            public Builder setCover(ImageInfo v) {
                return set(2, v);
            }

            public Builder setCover(ImageInfo.Builder v) {
                return set(2, v);
            }

            public Builder setExpireTime(long v) {
                return set(3, v);
            }

            public Builder setVolumeLevel(int v) {
                return set(4, v);
            }

            public Builder setDuration(int v) {
                return set(5, v);
            }
        }
    }

    /**
     * HTML content as a string, with an INT64 expire time.
     */
    public static final class HtmlInfo extends ProtoMessage<HtmlInfo, HtmlInfo.Builder> {
        static final Schema<HtmlInfo, Builder> SCHEMA = new Schema<HtmlInfo, Builder>(Builder::new)
                .field(1, STRING).field(2, INT64);

        HtmlInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getContent() {
            return getString(1);
        }

        public long getExpireTime() {
            return getLong(2);
        }

        public static final class Builder extends ProtoMessage.Builder<HtmlInfo, Builder> {
            @Override
            protected Schema<HtmlInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected HtmlInfo create(TreeMap<Integer, Object> values) {
                return new HtmlInfo(values);
            }

            public Builder setContent(String v) {
                return set(1, v);
            }

            public Builder setExpireTime(long v) {
                return set(2, v);
            }
        }
    }

    /**
     * A logo given as an image, a text and an INT32 show type.
     */
    public static final class LogoInfo extends ProtoMessage<LogoInfo, LogoInfo.Builder> {
        static final Schema<LogoInfo, Builder> SCHEMA = new Schema<LogoInfo, Builder>(Builder::new)
                .message(1, ImageInfo.SCHEMA).field(2, STRING).field(3, INT32);

        LogoInfo(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Tells whether the logo image in field 1 was sent.
         */
        public boolean hasImage() {
            return has(1);
        }

        public ImageInfo getImage() {
            return getMessage(1);
        }

        public String getText() {
            return getString(2);
        }

        public int getShowType() {
            return getInt(3);
        }

        public static final class Builder extends ProtoMessage.Builder<LogoInfo, Builder> {
            @Override
            protected Schema<LogoInfo, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected LogoInfo create(TreeMap<Integer, Object> values) {
                return new LogoInfo(values);
            }

            public Builder setImage(ImageInfo v) {
                return set(1, v);
            }

            public Builder setImage(ImageInfo.Builder v) {
                return set(1, v);
            }

            public Builder setText(String v) {
                return set(2, v);
            }

            public Builder setShowType(int v) {
                return set(3, v);
            }
        }
    }

    /**
     * The wire form of the three rendering ints, which the entities RenderStyles class copies into
     * final fields.
     */
    public static final class RenderStyles extends ProtoMessage<RenderStyles, RenderStyles.Builder> {
        static final Schema<RenderStyles, Builder> SCHEMA = new Schema<RenderStyles, Builder>(Builder::new)
                .field(1, INT32).field(2, INT32).field(3, INT32);

        RenderStyles(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getOrientation() {
            return getInt(1);
        }

        public int getDirection() {
            return getInt(2);
        }

        public int getRenderType() {
            return getInt(3);
        }

        public static final class Builder extends ProtoMessage.Builder<RenderStyles, Builder> {
            @Override
            protected Schema<RenderStyles, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected RenderStyles create(TreeMap<Integer, Object> values) {
                return new RenderStyles(values);
            }

            public Builder setOrientation(int v) {
                return set(1, v);
            }

            public Builder setDirection(int v) {
                return set(2, v);
            }

            public Builder setRenderType(int v) {
                return set(3, v);
            }
        }
    }

    /**
     * The wire form of a highlight tag: just a name string in field 1.
     */
    public static final class TagDetail extends ProtoMessage<TagDetail, TagDetail.Builder> {
        static final Schema<TagDetail, Builder> SCHEMA = new Schema<TagDetail, Builder>(Builder::new)
                .field(1, STRING);

        TagDetail(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getName() {
            return getString(1);
        }

        public static final class Builder extends ProtoMessage.Builder<TagDetail, Builder> {
            @Override
            protected Schema<TagDetail, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected TagDetail create(TreeMap<Integer, Object> values) {
                return new TagDetail(values);
            }

            public Builder setName(String v) {
                return set(1, v);
            }
        }
    }

    /**
     * A header name, an INT32 type and a list of string values. The six AdObject header lists are
     * made of these.
     */
    public static final class DynamicHeader extends ProtoMessage<DynamicHeader, DynamicHeader.Builder> {
        /**
         * Field 3 is the only repeated field here, so values are read with getList and only ever
         * appended.
         */
        static final Schema<DynamicHeader, Builder> SCHEMA = new Schema<DynamicHeader, Builder>(Builder::new)
                .field(1, STRING).field(2, INT32).field(3, STRING, true);

        DynamicHeader(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getName() {
            return getString(1);
        }

        public int getType() {
            return getInt(2);
        }

        public Internal.ProtobufList<String> getValuesList() {
            return getList(3);
        }

        public int getValuesCount() {
            return getList(3).size();
        }

        public static final class Builder extends ProtoMessage.Builder<DynamicHeader, Builder> {
            @Override
            protected Schema<DynamicHeader, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected DynamicHeader create(TreeMap<Integer, Object> values) {
                return new DynamicHeader(values);
            }

            public Builder setName(String v) {
                return set(1, v);
            }

            public Builder setType(int v) {
                return set(2, v);
            }

            /**
             * Appends one value to field 3. addAllValues appends an iterable to the same list.
             */
            public Builder addValues(String v) {
                return add(3, v);
            }

            public Builder addAllValues(Iterable<? extends String> v) {
                return addAll(3, v);
            }
        }
    }

    /**
     * Global configuration sent back to the SDK: dynamic params, an AdnDevice, telemetry servers,
     * events and queue size, feature flags, two notice strings and a timeout.
     */
    public static final class GlobalConfigResponse extends ProtoMessage<GlobalConfigResponse, GlobalConfigResponse.Builder> {
        /**
         * Fields 3 and 4 are repeated strings and field 6 is a repeated FeatureFlag list. Field 2
         * reuses TapAdReq.AdnDevice.SCHEMA, like BidResponse's field 9.
         */
        static final Schema<GlobalConfigResponse, Builder> SCHEMA = new Schema<GlobalConfigResponse, Builder>(Builder::new)
                .message(1, SdkParam.SCHEMA).message(2, TapAdReq.AdnDevice.SCHEMA).field(3, STRING, true)
                .field(4, STRING, true).field(5, INT32).message(6, FeatureFlag.SCHEMA, true)
                .field(7, STRING).field(8, STRING).field(9, INT64);

        GlobalConfigResponse(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static GlobalConfigResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public static Parser<GlobalConfigResponse> parser() {
            return SCHEMA.parser();
        }

        /**
         * Tells whether field 1 was sent, which the value returned by getSdkDynamicParams need not
         * show on its own.
         */
        public boolean hasSdkDynamicParams() {
            return has(1);
        }

        public SdkParam getSdkDynamicParams() {
            return getMessage(1);
        }

        /**
         * Tells whether the AdnDevice in field 2 was sent.
         */
        public boolean hasAdnDevice() {
            return has(2);
        }

        public TapAdReq.AdnDevice getAdnDevice() {
            return getMessage(2);
        }

        /**
         * The telemetry servers are the repeated strings in field 3, and the telemetry events list
         * sits in field 4.
         */
        public Internal.ProtobufList<String> getTelemetryServersList() {
            return getList(3);
        }

        public int getTelemetryServersCount() {
            return getList(3).size();
        }

        public Internal.ProtobufList<String> getTelemetryEventsList() {
            return getList(4);
        }

        public int getTelemetryEventsCount() {
            return getList(4).size();
        }

        /**
         * The telemetry queue size is an INT32 in field 5.
         */
        public int getTelemetryQueueSize() {
            return getInt(5);
        }

        /**
         * Field 6 holds a repeated list of name and value pairs, each one a FeatureFlag.
         */
        public Internal.ProtobufList<FeatureFlag> getExperimentsList() {
            return getList(6);
        }

        public int getExperimentsCount() {
            return getList(6).size();
        }

        /**
         * getLossNoticeUrl reads field 7 and getLoseNoticeTemplate reads field 8. They are two
         * separate strings.
         */
        public String getLossNoticeUrl() {
            return getString(7);
        }

        public String getLoseNoticeTemplate() {
            return getString(8);
        }

        /**
         * Field 9 is an INT64, so the timeout is read as a long.
         */
        public long getTimeoutMillis() {
            return getLong(9);
        }

        /**
         * Writes the config fields by number and builds a GlobalConfigResponse through create.
         */
        public static final class Builder extends ProtoMessage.Builder<GlobalConfigResponse, Builder> {
            @Override
            protected Schema<GlobalConfigResponse, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected GlobalConfigResponse create(TreeMap<Integer, Object> values) {
                return new GlobalConfigResponse(values);
            }

            public Builder setSdkDynamicParams(SdkParam v) {
                return set(1, v);
            }

            public Builder setSdkDynamicParams(SdkParam.Builder v) {
                return set(1, v);
            }

            public Builder setAdnDevice(TapAdReq.AdnDevice v) {
                return set(2, v);
            }

            public Builder setAdnDevice(TapAdReq.AdnDevice.Builder v) {
                return set(2, v);
            }

            /**
             * Appends one server to field 3, in call order.
             */
            public Builder addTelemetryServers(String v) {
                return add(3, v);
            }

            public Builder addAllTelemetryServers(Iterable<? extends String> v) {
                return addAll(3, v);
            }

            public Builder addTelemetryEvents(String v) {
                return add(4, v);
            }

            public Builder addAllTelemetryEvents(Iterable<? extends String> v) {
                return addAll(4, v);
            }

            public Builder setTelemetryQueueSize(int v) {
                return set(5, v);
            }

            /**
             * Appends one flag to field 6. The builder overload and addAllExperiments append to
             * the same list.
             */
            public Builder addExperiments(FeatureFlag v) {
                return add(6, v);
            }

            public Builder addExperiments(FeatureFlag.Builder v) {
                return add(6, v);
            }

            public Builder addAllExperiments(Iterable<? extends FeatureFlag> v) {
                return addAll(6, v);
            }

            public Builder setLossNoticeUrl(String v) {
                return set(7, v);
            }

            public Builder setLoseNoticeTemplate(String v) {
                return set(8, v);
            }

            /**
             * Takes a long to match the INT64 field 9.
             */
            public Builder setTimeoutMillis(long v) {
                return set(9, v);
            }
        }
    }

    /**
     * A version number and a string parameter map. BidResponse carries one in field 8 and
     * GlobalConfigResponse carries one in field 1.
     */
    public static final class SdkParam extends ProtoMessage<SdkParam, SdkParam.Builder> {
        /**
         * Field 1 is INT64 and field 2 is a MAP of strings.
         */
        static final Schema<SdkParam, Builder> SCHEMA = new Schema<SdkParam, Builder>(Builder::new)
                .field(1, INT64).field(2, MAP);

        SdkParam(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public long getSdkParamVersion() {
            return getLong(1);
        }

        /**
         * Reads MAP field 2 as a String-to-String map, filled by putAllParams.
         */
        public Map<String, String> getParamsMap() {
            return getMap(2);
        }

        public static final class Builder extends ProtoMessage.Builder<SdkParam, Builder> {
            @Override
            protected Schema<SdkParam, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected SdkParam create(TreeMap<Integer, Object> values) {
                return new SdkParam(values);
            }

            public Builder setSdkParamVersion(long v) {
                return set(1, v);
            }

            /**
             * Adds the given entries to MAP field 2.
             */
            public Builder putAllParams(Map<String, String> v) {
                return putAll(2, v);
            }
        }
    }

    /**
     * A single name and value pair, both strings. GlobalConfigResponse's experiments list is made
     * of these.
     */
    public static final class FeatureFlag extends ProtoMessage<FeatureFlag, FeatureFlag.Builder> {
        static final Schema<FeatureFlag, Builder> SCHEMA = new Schema<FeatureFlag, Builder>(Builder::new)
                .field(1, STRING).field(2, STRING);

        FeatureFlag(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getName() {
            return getString(1);
        }

        public String getValue() {
            return getString(2);
        }

        public static final class Builder extends ProtoMessage.Builder<FeatureFlag, Builder> {
            @Override
            protected Schema<FeatureFlag, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected FeatureFlag create(TreeMap<Integer, Object> values) {
                return new FeatureFlag(values);
            }

            public Builder setName(String v) {
                return set(1, v);
            }

            public Builder setValue(String v) {
                return set(2, v);
            }
        }
    }
}
