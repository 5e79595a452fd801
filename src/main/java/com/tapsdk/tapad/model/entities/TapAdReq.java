/*
 * Defines the request messages as ProtoMessage subclasses driven by per-type schemas. Each class
 * declares a static SCHEMA that gives every field number its wire type or nested schema, typed
 * getters read a value by field number, and a nested Builder writes the same numbers and builds
 * the message through create. BidRequest nests MediaObject (with AppObject and SdkObject),
 * DeviceObject (with NetworkObject, DeviceIds and its TapIds, and GeoObject), ImpressionObject and
 * AdnDevice, while GlobalConfigRequest reuses DeviceObject and AdnDevice. A getter, its setter and
 * the schema must all use the same field number, or a written value lands in a slot the getter
 * never reads.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.InvalidProtocolBufferException;
import com.tapsdk.tapad.AdModel;
import com.tapsdk.tapad.ConnectType;
import com.tapsdk.tapad.DeviceType;

import java.util.List;
import java.util.TreeMap;

/**
 * Request messages of the ad protocol: the bid request and the global config request with their
 * parts. The ad server stand-in reads them with the getters.
 */
public final class TapAdReq {

    /**
     * The class only holds the nested message types, and the private constructor keeps it from
     * being instantiated.
     */
    private TapAdReq() {
    }

    /**
     * Top-level bid request. Bytes come in through parseFrom, and new requests are assembled field
     * by field with the Builder.
     */
    public static final class BidRequest extends ProtoMessage<BidRequest, BidRequest.Builder> {
        /**
         * Field 5 is the only repeated field here, marked by the trailing true, which is why
         * impressions are read with getList. Naming MediaObject.SCHEMA and the others initializes
         * those nested classes first, so no two schemas may refer to each other in a cycle, or one
         * would see the other's SCHEMA still null during initialization.
         */
        static final Schema<BidRequest, Builder> SCHEMA = new Schema<BidRequest, Builder>(Builder::new)
                .field(1, STRING).field(2, STRING).message(3, MediaObject.SCHEMA).message(4, DeviceObject.SCHEMA)
                .message(5, ImpressionObject.SCHEMA, true).field(6, INT64).field(7, STRING).message(8, AdnDevice.SCHEMA);

        /**
         * Package-private, so callers go through the Builder, whose create hands over the
         * field-number-to-value TreeMap.
         */
        BidRequest(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Delegates to the schema, which knows the wire type of every field number.
         * InvalidProtocolBufferException is declared for bytes the schema can't read.
         */
        public static BidRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        /**
         * Field 1 is a string field, so applyDefaultApiVersion stores its version as text rather
         * than as a number.
         */
        public String getApiVersion() {
            return getString(1);
        }

        public String getRequestId() {
            return getString(2);
        }

        public MediaObject getMedia() {
            return getMessage(3);
        }

        public DeviceObject getDevice() {
            return getMessage(4);
        }

        /**
         * Counts the entries in field 5. The builder's setImpression keeps this at zero or one,
         * but parsed bytes may carry more, because the schema declares the field repeated.
         */
        public int getImpressionsCount() {
            return getList(5).size();
        }

        /** The first impression: a request carries one. */
        public ImpressionObject getImpression() {
            // With an empty list this returns the schema's default instance rather than null, so
            // callers can read getSpaceId without first checking getImpressionsCount. With several
            // impressions, only the first is returned and the rest are ignored.
            List<ImpressionObject> impressions = getList(5);
            return impressions.isEmpty() ? ImpressionObject.SCHEMA.defaultInstance() : impressions.get(0);
        }

        /**
         * This is the request-level mina id in field 6. ImpressionObject carries its own mina id
         * in field 3, and the two are separate values.
         */
        public long getMinaId() {
            return getLong(6);
        }

        public String getExtra() {
            return getString(7);
        }

        public AdnDevice getAdnDevice() {
            return getMessage(8);
        }

        /**
         * Collects values by field number and builds a BidRequest through create. schema()
         * supplies the wire types that the shared base needs.
         */
        public static final class Builder extends ProtoMessage.Builder<BidRequest, Builder> {
            @Override
            protected Schema<BidRequest, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected BidRequest create(TreeMap<Integer, Object> values) {
                return new BidRequest(values);
            }

            /**
             * Writes the built-in API version string to field 1. Nothing else in this builder
             * fills that field, so it stays unset unless this is called.
             */
            public Builder applyDefaultApiVersion() {
                return set(1, "2");
            }

            public Builder setRequestId(String v) {
                return set(2, v);
            }

            public Builder setMedia(MediaObject v) {
                return set(3, v);
            }

            public Builder setDevice(DeviceObject v) {
                return set(4, v);
            }

            /**
             * Removes any impressions already held in field 5 before adding, so the list keeps one
             * impression. For example, calling this with A and then B leaves only B, which
             * getImpression then returns. Unlike setMedia, it takes the ImpressionObject builder
             * rather than a built message.
             */
            public Builder setImpression(ImpressionObject.Builder v) {
                values.remove(5);
                return add(5, v);
            }

            /**
             * Writes the request-level field 6, not ImpressionObject's field 3.
             */
            public Builder setMinaId(long v) {
                return set(6, v);
            }

            public Builder setExtra(String v) {
                return set(7, v);
            }

            public Builder setAdnDevice(AdnDevice v) {
                return set(8, v);
            }
        }
    }

    /**
     * Identifies the publishing app: a numeric media id in field 1, plus nested app and SDK
     * descriptions in fields 2 and 3.
     */
    public static final class MediaObject extends ProtoMessage<MediaObject, MediaObject.Builder> {
        /**
         * Field 1 is INT64, which matches the long taken by setMediaId. Fields 2 and 3 embed the
         * AppObject and SdkObject schemas, and referencing them initializes those classes first.
         */
        static final Schema<MediaObject, Builder> SCHEMA = new Schema<MediaObject, Builder>(Builder::new)
                .field(1, INT64).message(2, AppObject.SCHEMA).message(3, SdkObject.SCHEMA);

        MediaObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public long getMediaId() {
            return getLong(1);
        }

        public AppObject getApp() {
            return getMessage(2);
        }

        public SdkObject getSdk() {
            return getMessage(3);
        }

        public static final class Builder extends ProtoMessage.Builder<MediaObject, Builder> {
            @Override
            protected Schema<MediaObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected MediaObject create(TreeMap<Integer, Object> values) {
                return new MediaObject(values);
            }

            public Builder setMediaId(long v) {
                return set(1, v);
            }

            public Builder setApp(AppObject v) {
                return set(2, v);
            }

            public Builder setSdk(SdkObject v) {
                return set(3, v);
            }
        }
    }

    /**
     * Describes the host app with five string fields: version name, package name, signature, game
     * channel and aggregation channel.
     */
    public static final class AppObject extends ProtoMessage<AppObject, AppObject.Builder> {
        /**
         * All five fields are singular strings numbered 1 to 5 in getter order, so each setter
         * number must stay in step with its getter.
         */
        static final Schema<AppObject, Builder> SCHEMA = new Schema<AppObject, Builder>(Builder::new)
                .field(1, STRING).field(2, STRING).field(3, STRING).field(4, STRING).field(5, STRING);

        AppObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getVersionName() {
            return getString(1);
        }

        public String getPackageName() {
            return getString(2);
        }

        public String getSignature() {
            return getString(3);
        }

        /**
         * Field 4 holds the game channel, which is kept apart from the aggregation channel in
         * field 5.
         */
        public String getGameChannel() {
            return getString(4);
        }

        public String getAggregationChannel() {
            return getString(5);
        }

        public static final class Builder extends ProtoMessage.Builder<AppObject, Builder> {
            @Override
            protected Schema<AppObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected AppObject create(TreeMap<Integer, Object> values) {
                return new AppObject(values);
            }

            public Builder setVersionName(String v) {
                return set(1, v);
            }

            public Builder setPackageName(String v) {
                return set(2, v);
            }

            public Builder setSignature(String v) {
                return set(3, v);
            }

            public Builder setGameChannel(String v) {
                return set(4, v);
            }

            public Builder setAggregationChannel(String v) {
                return set(5, v);
            }
        }
    }

    /**
     * Describes the SDK build with a version name string in field 1 and a numeric version code in
     * field 2.
     */
    public static final class SdkObject extends ProtoMessage<SdkObject, SdkObject.Builder> {
        static final Schema<SdkObject, Builder> SCHEMA = new Schema<SdkObject, Builder>(Builder::new)
                .field(1, STRING).field(2, INT64);

        SdkObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getVersionName() {
            return getString(1);
        }

        public long getVersionCode() {
            return getLong(2);
        }

        /**
         * This builder fills both fields only from built-in constants. No method here takes a
         * caller's value.
         */
        public static final class Builder extends ProtoMessage.Builder<SdkObject, Builder> {
            @Override
            protected Schema<SdkObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected SdkObject create(TreeMap<Integer, Object> values) {
                return new SdkObject(values);
            }

            /**
             * Writes the built-in version name to field 1.
             * GlobalConfigRequest.Builder.setDefaultSdkVersion writes the same string, so both
             * requests report one SDK version.
             */
            public Builder applyVersionName() {
                return set(1, "5.1.2.4");
            }

            /**
             * Writes the numeric counterpart to field 2 as a long literal, which matches the
             * field's INT64 wire type.
             */
            public Builder applyVersionCode() {
                return set(2, 50102004L);
            }
        }
    }

    /**
     * Describes the device: OS type and version, hardware strings, screen size, network,
     * identifiers, ad model and device type, location, installed packages, user agent, and disk
     * and memory sizes.
     */
    public static final class DeviceObject extends ProtoMessage<DeviceObject, DeviceObject.Builder> {
        /**
         * Field 17 is the only repeated field (installed packages). Fields 12, 13 and 16 nest
         * NetworkObject, DeviceIds and GeoObject, and fields 19 to 21 are INT64 sizes. Fields 14
         * and 15 are INT32, even though the builder takes enums for them.
         */
        static final Schema<DeviceObject, Builder> SCHEMA = new Schema<DeviceObject, Builder>(Builder::new)
                .field(1, INT32).field(2, STRING).field(3, STRING).field(4, STRING).field(5, STRING).field(6, STRING)
                .field(7, STRING).field(8, STRING).field(9, STRING).field(10, INT32).field(11, INT32)
                .message(12, NetworkObject.SCHEMA).message(13, DeviceIds.SCHEMA).field(14, INT32).field(15, INT32)
                .message(16, GeoObject.SCHEMA).field(17, STRING, true).field(18, STRING).field(19, INT64)
                .field(20, INT64).field(21, INT64);

        DeviceObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /** 1 is Android. */
        public int getOsType() {
            return getInt(1);
        }

        public String getOsVersion() {
            return getString(2);
        }

        public String getModel() {
            return getString(3);
        }

        public String getBrand() {
            return getString(4);
        }

        public String getManufacturer() {
            return getString(7);
        }

        /**
         * Reads field 8, which the builder fills through setDeviceName rather than through a
         * setter named after this getter.
         */
        public String getDevice() {
            return getString(8);
        }

        /**
         * Screen width is an INT32 in field 10, and the height sits beside it in field 11.
         */
        public int getScreenWidth() {
            return getInt(10);
        }

        public int getScreenHeight() {
            return getInt(11);
        }

        public NetworkObject getNetwork() {
            return getMessage(12);
        }

        public DeviceIds getDeviceIds() {
            return getMessage(13);
        }

        /**
         * Field 14 is stored as an INT32, and this getter maps it back through AdModel.forNumber,
         * while setAdModel takes the enum itself.
         */
        public AdModel getAdModel() {
            return AdModel.forNumber(getInt(14));
        }

        /**
         * Field 15 follows the same pattern as field 14: it is read as an int and mapped with
         * DeviceType.forNumber.
         */
        public DeviceType getDeviceType() {
            return DeviceType.forNumber(getInt(15));
        }

        /**
         * Reports whether field 16 is present, which the value returned by getGeo need not show on
         * its own.
         */
        public boolean hasGeo() {
            return has(16);
        }

        public GeoObject getGeo() {
            return getMessage(16);
        }

        /**
         * The repeated string field 17, filled as a whole by setInstalledPackages.
         */
        public List<String> getInstalledPackagesList() {
            return getList(17);
        }

        public String getUserAgent() {
            return getString(18);
        }

        /**
         * Reads the memory total from field 21. The disk sizes sit in fields 19 and 20.
         */
        public long getMemoryTotal() {
            return getLong(21);
        }

        /**
         * Writes the device fields by number and builds a DeviceObject through create.
         */
        public static final class Builder extends ProtoMessage.Builder<DeviceObject, Builder> {
            @Override
            protected Schema<DeviceObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected DeviceObject create(TreeMap<Integer, Object> values) {
                return new DeviceObject(values);
            }

            /**
             * Takes no argument, so this builder always writes field 1 as 1.
             */
            public Builder setDefaultOsType() {
                return set(1, 1);
            }

            public Builder setOsVersion(String v) {
                return set(2, v);
            }

            public Builder setModel(String v) {
                return set(3, v);
            }

            public Builder setBrand(String v) {
                return set(4, v);
            }

            /**
             * Field 5 is a plain string. It sits between the brand in field 4 and the product in
             * field 6.
             */
            public Builder setFingerprint(String v) {
                return set(5, v);
            }

            public Builder setProduct(String v) {
                return set(6, v);
            }

            public Builder setManufacturer(String v) {
                return set(7, v);
            }

            /**
             * Fills field 8, which getDevice reads back.
             */
            public Builder setDeviceName(String v) {
                return set(8, v);
            }

            public Builder setHardware(String v) {
                return set(9, v);
            }

            public Builder setScreenWidth(int v) {
                return set(10, v);
            }

            public Builder setScreenHeight(int v) {
                return set(11, v);
            }

            /**
             * Takes a built NetworkObject, whereas setDeviceIds below takes a built DeviceIds and
             * DeviceIds.Builder.setTapIds takes a builder.
             */
            public Builder setNetwork(NetworkObject v) {
                return set(12, v);
            }

            public Builder setDeviceIds(DeviceIds v) {
                return set(13, v);
            }

            /**
             * Stores the enum in field 14, which the schema declares INT32. getAdModel converts it
             * back with forNumber.
             */
            public Builder setAdModel(AdModel v) {
                return set(14, v);
            }

            /**
             * Stores the enum in the INT32 field 15. getDeviceType reads it back through
             * DeviceType.forNumber.
             */
            public Builder setDeviceType(DeviceType v) {
                return set(15, v);
            }

            public Builder setGeo(GeoObject v) {
                return set(16, v);
            }

            /**
             * Removes the old list first, so this replaces rather than appends. For example,
             * setting [a, b] and then [c] leaves only c, and an empty list leaves no packages.
             */
            public Builder setInstalledPackages(List<String> v) {
                values.remove(17);
                return addAll(17, v);
            }

            public Builder setUserAgent(String v) {
                return set(18, v);
            }

            /**
             * The disk and memory setters take longs, which match the INT64 fields 19 to 21.
             */
            public Builder setDiskAvailable(long v) {
                return set(19, v);
            }

            public Builder setDiskTotal(long v) {
                return set(20, v);
            }

            public Builder setMemoryTotal(long v) {
                return set(21, v);
            }
        }
    }

    /**
     * Groups the device identifiers: a nested TapIds in field 1, then IMEI, Android ID and OAID,
     * each in a plain form and an MD5 form, and finally app set id and aaid strings.
     */
    public static final class DeviceIds extends ProtoMessage<DeviceIds, DeviceIds.Builder> {
        /**
         * Only field 1 nests a message. Fields 2 to 9 are singular strings, paired as plain then
         * MD5 for IMEI (2, 3), Android ID (4, 5) and OAID (6, 7).
         */
        static final Schema<DeviceIds, Builder> SCHEMA = new Schema<DeviceIds, Builder>(Builder::new)
                .message(1, TapIds.SCHEMA).field(2, STRING).field(3, STRING).field(4, STRING).field(5, STRING)
                .field(6, STRING).field(7, STRING).field(8, STRING).field(9, STRING);

        DeviceIds(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public TapIds getTapIds() {
            return getMessage(1);
        }

        public String getImei() {
            return getString(2);
        }

        public String getAndroidId() {
            return getString(4);
        }

        public String getAndroidIdMd5() {
            return getString(5);
        }

        public String getOaid() {
            return getString(6);
        }

        public String getOaidMd5() {
            return getString(7);
        }

        public static final class Builder extends ProtoMessage.Builder<DeviceIds, Builder> {
            @Override
            protected Schema<DeviceIds, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected DeviceIds create(TreeMap<Integer, Object> values) {
                return new DeviceIds(values);
            }

            /**
             * Takes the TapIds builder rather than a built TapIds, as
             * BidRequest.Builder.setImpression does. The other nested setters in this file take
             * built messages.
             */
            public Builder setTapIds(TapIds.Builder v) {
                return set(1, v);
            }

            public Builder setImei(String v) {
                return set(2, v);
            }

            /**
             * Field 3 holds the MD5 form, next to the plain IMEI in field 2.
             */
            public Builder setImeiMd5(String v) {
                return set(3, v);
            }

            public Builder setAndroidId(String v) {
                return set(4, v);
            }

            public Builder setAndroidIdMd5(String v) {
                return set(5, v);
            }

            public Builder setOaid(String v) {
                return set(6, v);
            }

            public Builder setOaidMd5(String v) {
                return set(7, v);
            }

            public Builder setAppSetId(String v) {
                return set(8, v);
            }

            public Builder setAaid(String v) {
                return set(9, v);
            }
        }
    }

    /**
     * Three string ids in fields 1 to 3: device id, open id and client id.
     */
    public static final class TapIds extends ProtoMessage<TapIds, TapIds.Builder> {
        static final Schema<TapIds, Builder> SCHEMA = new Schema<TapIds, Builder>(Builder::new)
                .field(1, STRING).field(2, STRING).field(3, STRING);

        TapIds(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getDeviceId() {
            return getString(1);
        }

        public String getOpenId() {
            return getString(2);
        }

        public String getClientId() {
            return getString(3);
        }

        public static final class Builder extends ProtoMessage.Builder<TapIds, Builder> {
            @Override
            protected Schema<TapIds, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected TapIds create(TreeMap<Integer, Object> values) {
                return new TapIds(values);
            }

            public Builder setDeviceId(String v) {
                return set(1, v);
            }

            public Builder setOpenId(String v) {
                return set(2, v);
            }

            public Builder setClientId(String v) {
                return set(3, v);
            }
        }
    }

    /**
     * Wraps a single INT32 for the connection type.
     */
    public static final class NetworkObject extends ProtoMessage<NetworkObject, NetworkObject.Builder> {
        static final Schema<NetworkObject, Builder> SCHEMA = new Schema<NetworkObject, Builder>(Builder::new)
                .field(1, INT32);

        NetworkObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Returns the raw int in field 1, while setConnectType takes the ConnectType enum. Readers
         * therefore map the number back to the enum themselves.
         */
        public int getConnectTypeValue() {
            return getInt(1);
        }

        public static final class Builder extends ProtoMessage.Builder<NetworkObject, Builder> {
            @Override
            protected Schema<NetworkObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected NetworkObject create(TreeMap<Integer, Object> values) {
                return new NetworkObject(values);
            }

            /**
             * Stores the enum in the INT32 field 1, which getConnectTypeValue reads back as a
             * plain int.
             */
            public Builder setConnectType(ConnectType v) {
                return set(1, v);
            }
        }
    }

    /**
     * A location as two DOUBLE fields: latitude in field 1 and longitude in field 2.
     */
    public static final class GeoObject extends ProtoMessage<GeoObject, GeoObject.Builder> {
        static final Schema<GeoObject, Builder> SCHEMA = new Schema<GeoObject, Builder>(Builder::new)
                .field(1, DOUBLE).field(2, DOUBLE);

        GeoObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public double getLatitude() {
            return getDouble(1);
        }

        public double getLongitude() {
            return getDouble(2);
        }

        public static final class Builder extends ProtoMessage.Builder<GeoObject, Builder> {
            @Override
            protected Schema<GeoObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected GeoObject create(TreeMap<Integer, Object> values) {
                return new GeoObject(values);
            }

            public Builder setLatitude(double v) {
                return set(1, v);
            }

            public Builder setLongitude(double v) {
                return set(2, v);
            }
        }
    }

    /**
     * One ad slot to fill: a space id, a query string and the slot's own mina id.
     */
    public static final class ImpressionObject extends ProtoMessage<ImpressionObject, ImpressionObject.Builder> {
        /**
         * Fields 1 and 3 are INT64, which is why both ids are longs, and field 2 is the query
         * string.
         */
        static final Schema<ImpressionObject, Builder> SCHEMA = new Schema<ImpressionObject, Builder>(Builder::new)
                .field(1, INT64).field(2, STRING).field(3, INT64);

        ImpressionObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The slot id in field 1. On the response side, AdObject carries a space id of its own in
         * field 4.
         */
        public long getSpaceId() {
            return getLong(1);
        }

        public String getQuery() {
            return getString(2);
        }

        public long getMinaId() {
            return getLong(3);
        }

        public static final class Builder extends ProtoMessage.Builder<ImpressionObject, Builder> {
            @Override
            protected Schema<ImpressionObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected ImpressionObject create(TreeMap<Integer, Object> values) {
                return new ImpressionObject(values);
            }

            public Builder setSpaceId(long v) {
                return set(1, v);
            }

            public Builder setQuery(String v) {
                return set(2, v);
            }

            public Builder setMinaId(long v) {
                return set(3, v);
            }
        }
    }

    /**
     * Three device ids used in both directions. TapAdResp's BidResponse and GlobalConfigResponse
     * embed this same schema, so changing a field here changes those responses too.
     */
    public static final class AdnDevice extends ProtoMessage<AdnDevice, AdnDevice.Builder> {
        static final Schema<AdnDevice, Builder> SCHEMA = new Schema<AdnDevice, Builder>(Builder::new)
                .field(1, STRING).field(2, STRING).field(3, STRING);

        AdnDevice(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getAdnDid() {
            return getString(1);
        }

        public String getLocalDeviceId() {
            return getString(2);
        }

        public String getInstallId() {
            return getString(3);
        }

        public static final class Builder extends ProtoMessage.Builder<AdnDevice, Builder> {
            @Override
            protected Schema<AdnDevice, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected AdnDevice create(TreeMap<Integer, Object> values) {
                return new AdnDevice(values);
            }

            public Builder setAdnDid(String v) {
                return set(1, v);
            }

            public Builder setLocalDeviceId(String v) {
                return set(2, v);
            }

            public Builder setInstallId(String v) {
                return set(3, v);
            }
        }
    }

    /**
     * Asks for global configuration by sending the media id, SDK version, platform, SDK type, a
     * param version, extra info, a device description and an AdnDevice.
     */
    public static final class GlobalConfigRequest extends ProtoMessage<GlobalConfigRequest, GlobalConfigRequest.Builder> {
        /**
         * Field 7 reuses DeviceObject.SCHEMA and field 9 reuses AdnDevice.SCHEMA, so both requests
         * describe the device the same way. Field 8 is a separate plain string.
         */
        static final Schema<GlobalConfigRequest, Builder> SCHEMA = new Schema<GlobalConfigRequest, Builder>(Builder::new)
                .field(1, INT64).field(2, STRING).field(3, INT32).field(4, INT32).field(5, INT64).field(6, STRING)
                .message(7, DeviceObject.SCHEMA).field(8, STRING).message(9, AdnDevice.SCHEMA);

        GlobalConfigRequest(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static GlobalConfigRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public long getMediaId() {
            return getLong(1);
        }

        public String getSdkVersion() {
            return getString(2);
        }

        public int getSdkType() {
            return getInt(4);
        }

        /**
         * The param version is an INT64 in field 5, so it is read as a long.
         */
        public long getParamVersion() {
            return getLong(5);
        }

        public String getExtraInfo() {
            return getString(6);
        }

        public DeviceObject getDevice() {
            return getMessage(7);
        }

        /**
         * Reads the plain string in field 8, which is separate from the structured DeviceObject
         * that getDevice returns from field 7.
         */
        public String getDeviceInfo() {
            return getString(8);
        }

        public AdnDevice getAdnDevice() {
            return getMessage(9);
        }

        public static final class Builder extends ProtoMessage.Builder<GlobalConfigRequest, Builder> {
            @Override
            protected Schema<GlobalConfigRequest, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected GlobalConfigRequest create(TreeMap<Integer, Object> values) {
                return new GlobalConfigRequest(values);
            }

            public Builder setMediaId(long v) {
                return set(1, v);
            }

            /**
             * Writes the same built-in version string that SdkObject.Builder.applyVersionName puts
             * into a bid request.
             */
            public Builder setDefaultSdkVersion() {
                return set(2, "5.1.2.4");
            }

            /** 1 is Android, as the device's os_type. */
            public Builder setDefaultPlatform() {
                return set(3, 1);
            }

            /**
             * Writes field 4, which getSdkType reads back. Field 3 is filled only by
             * setDefaultPlatform.
             */
            public Builder setSdkType(int v) {
                return set(4, v);
            }

            public Builder setParamVersion(long v) {
                return set(5, v);
            }

            public Builder setExtraInfo(String v) {
                return set(6, v);
            }

            public Builder setDevice(DeviceObject v) {
                return set(7, v);
            }

            public Builder setDeviceInfo(String v) {
                return set(8, v);
            }

            public Builder setAdnDevice(AdnDevice v) {
                return set(9, v);
            }
        }
    }
}
