/*
 * Defines the mediation server's wire messages as hand-written protobuf-lite classes on top of
 * ProtoMessage. Each message declares a Schema that maps field numbers to wire types, nested
 * schemas or repeated fields. Its getters read values by those numbers from a TreeMap, and its
 * Builder writes them by the same numbers. Enums carry explicit wire numbers, and any number they
 * do not know becomes their "unknown" constant. Requests are built with newBuilder()...build-style
 * chains, and answers are read with parseFrom.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.tapsdk.tapad.model.entities.ProtoMessage;

import java.util.TreeMap;

/**
 * Messages of the mediation server: the media config (which networks, with their media ids and switches, plus telemetry settings), the space config (each space's code bits with network, price, bidding type and timeouts), the Lua ranking script, and the device blocks the requests carry. Written by hand over protobuf-lite, like the ad protocol's TapAdReq and TapAdResp; the back-end stand-in builds the answers with the builders.
 */
public final class DirichletSdk {

    /**
     * Not instantiable; the class only groups the nested message and enum types.
     */
    private DirichletSdk() {
    }

    /**
     * The number passed to each constant, not its ordinal, is the value on the wire, so constants
     * can be reordered but their numbers must not change.
     */
    public enum NetworkType implements Internal.EnumLite {
        NetworkType_unknown(0),
        NetworkType_tap(1),
        NetworkType_csj(2),
        NetworkType_gdt(3),
        NetworkType_iqy(4),
        NetworkType_bd(5);

        private final int number;

        NetworkType(int number) {
            this.number = number;
        }

        @Override
        public int getNumber() {
            return number;
        }

        /**
         * Scans the constants in order. A number that matches none returns values()[0],
         * NetworkType_unknown; for example, forNumber(9) gives NetworkType_unknown instead of
         * failing, so the unknown constant must stay first.
         */
        public static NetworkType forNumber(int number) {
            for (NetworkType v : values()) {
                if (v.number == number) {
                    return v;
                }
            }
            return values()[0];
        }
    }

    /**
     * The connection kind written into NetworkObject field 1; as with NetworkType, the explicit
     * numbers are what goes on the wire.
     */
    public enum ConnectType implements Internal.EnumLite {
        ConnectType_unknown(0),
        ConnectType_ethernet(1),
        ConnectType_wifi(2),
        ConnectType_mobile(3),
        ConnectType_2G(4),
        ConnectType_3G(5),
        ConnectType_4G(6),
        ConnectType_5G(7);

        private final int number;

        ConnectType(int number) {
            this.number = number;
        }

        @Override
        public int getNumber() {
            return number;
        }

        /**
         * Falls back to ConnectType_unknown, the first constant, for any number outside 0 to 7.
         */
        public static ConnectType forNumber(int number) {
            for (ConnectType v : values()) {
                if (v.number == number) {
                    return v;
                }
            }
            return values()[0];
        }
    }

    /**
     * Has only two wire numbers, 0 and 1; any other number is read as EventType_unknown.
     */
    public enum EventType implements Internal.EnumLite {
        EventType_unknown(0),
        EventType_fill(1);

        private final int number;

        EventType(int number) {
            this.number = number;
        }

        @Override
        public int getNumber() {
            return number;
        }

        /**
         * Uses the same linear scan and first-constant fallback as the other enums.
         */
        public static EventType forNumber(int number) {
            for (EventType v : values()) {
                if (v.number == number) {
                    return v;
                }
            }
            return values()[0];
        }
    }

    /**
     * Two doubles for latitude and longitude, then four strings for country, province, city and
     * district. The media config request nests it as field 3 and the space config request as field
     * 6.
     */
    public static final class GeoObject extends ProtoMessage<GeoObject, GeoObject.Builder> {
        /**
         * Each .field(n, TYPE) line declares a wire number and its type, and the getters and
         * setters below must use exactly these numbers. Renumbering a line breaks compatibility
         * with messages encoded under the old numbers.
         */
        public static final Schema<GeoObject, Builder> SCHEMA = new Schema<GeoObject, Builder>(Builder::new)
                .field(1, DOUBLE)
                .field(2, DOUBLE)
                .field(3, STRING)
                .field(4, STRING)
                .field(5, STRING)
                .field(6, STRING);

        /**
         * Package-private, so instances come only from Builder.create or from parsing through the
         * schema.
         */
        GeoObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Delegates to the schema's parser; bytes that cannot be read as this message raise
         * InvalidProtocolBufferException.
         */
        public static GeoObject parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public double getLat() {
            return getDouble(1);
        }

        public double getLng() {
            return getDouble(2);
        }

        public String getCountry() {
            return getString(3);
        }

        public String getProvince() {
            return getString(4);
        }

        public String getCity() {
            return getString(5);
        }

        public String getDistrict() {
            return getString(6);
        }

        /**
         * schema() and create() tie the generic ProtoMessage.Builder to this message type. Each
         * setter stores its value under its field number and returns this, so calls chain.
         */
        public static final class Builder extends ProtoMessage.Builder<GeoObject, Builder> {
            @Override
            protected Schema<GeoObject, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected GeoObject create(TreeMap<Integer, Object> values) {
                return new GeoObject(values);
            }

            public Builder setLat(double v) {
                return set(1, v);
            }

            public Builder setLng(double v) {
                return set(2, v);
            }

            public Builder setCountry(String v) {
                return set(3, v);
            }

            public Builder setProvince(String v) {
                return set(4, v);
            }

            public Builder setCity(String v) {
                return set(5, v);
            }

            public Builder setDistrict(String v) {
                return set(6, v);
            }
        }
    }

    /**
     * Holds only the connection kind, as an INT32 in field 1.
     */
    public static final class NetworkObject extends ProtoMessage<NetworkObject, NetworkObject.Builder> {
        public static final Schema<NetworkObject, Builder> SCHEMA = new Schema<NetworkObject, Builder>(Builder::new)
                .field(1, INT32);

        NetworkObject(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static NetworkObject parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        /**
         * Reads field 1 as an int and maps it through forNumber, so an unrecognised number comes
         * back as ConnectType_unknown.
         */
        public ConnectType getConnectType() {
            return ConnectType.forNumber(getInt(1));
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
             * Takes the enum; the getter reads the same field back as an int and maps it through
             * forNumber.
             */
            public Builder setConnectType(ConnectType v) {
                return set(1, v);
            }
        }
    }

    /**
     * The media config request: media id (INT64), SDK version, nested geo and network blocks at
     * fields 3 and 4, then three strings for extra, package name and adn did.
     */
    public static final class MediaConfigRequest extends ProtoMessage<MediaConfigRequest, MediaConfigRequest.Builder> {
        public static final Schema<MediaConfigRequest, Builder> SCHEMA = new Schema<MediaConfigRequest, Builder>(Builder::new)
                .field(1, INT64)
                .field(2, STRING)
                .message(3, GeoObject.SCHEMA)
                .message(4, NetworkObject.SCHEMA)
                .field(5, STRING)
                .field(6, STRING)
                .field(7, STRING);

        MediaConfigRequest(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MediaConfigRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public long getMediaId() {
            return getLong(1);
        }

        public String getSdkVersion() {
            return getString(2);
        }

        /**
         * Nested blocks are optional, so hasGeo and hasNetwork tell whether field 3 or 4 was set
         * before getGeo or getNetwork is used.
         */
        public boolean hasGeo() {
            return has(3);
        }

        public GeoObject getGeo() {
            return getMessage(3);
        }

        public boolean hasNetwork() {
            return has(4);
        }

        public NetworkObject getNetwork() {
            return getMessage(4);
        }

        public String getExtra() {
            return getString(5);
        }

        public String getPackageName() {
            return getString(6);
        }

        public String getAdnDid() {
            return getString(7);
        }

        /**
         * Setters follow the schema's field order one to one; setGeo and setNetwork take already
         * built nested messages.
         */
        public static final class Builder extends ProtoMessage.Builder<MediaConfigRequest, Builder> {
            @Override
            protected Schema<MediaConfigRequest, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected MediaConfigRequest create(TreeMap<Integer, Object> values) {
                return new MediaConfigRequest(values);
            }

            public Builder setMediaId(long v) {
                return set(1, v);
            }

            public Builder setSdkVersion(String v) {
                return set(2, v);
            }

            public Builder setGeo(GeoObject v) {
                return set(3, v);
            }

            public Builder setNetwork(NetworkObject v) {
                return set(4, v);
            }

            public Builder setExtra(String v) {
                return set(5, v);
            }

            public Builder setPackageName(String v) {
                return set(6, v);
            }

            public Builder setAdnDid(String v) {
                return set(7, v);
            }
        }
    }

    /**
     * One network's entry in the media config. Field 1 is the network type, field 2 the network's
     * own media id, then channel, theme and direct-download net type. Fields 6 to 15 are ten
     * boolean switches.
     */
    public static final class MediaConfig extends ProtoMessage<MediaConfig, MediaConfig.Builder> {
        public static final Schema<MediaConfig, Builder> SCHEMA = new Schema<MediaConfig, Builder>(Builder::new)
                .field(1, INT32)
                .field(2, STRING)
                .field(3, INT64)
                .field(4, INT32)
                .field(5, INT32)
                .field(6, BOOL)
                .field(7, BOOL)
                .field(8, BOOL)
                .field(9, BOOL)
                .field(10, BOOL)
                .field(11, BOOL)
                .field(12, BOOL)
                .field(13, BOOL)
                .field(14, BOOL)
                .field(15, BOOL);

        MediaConfig(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MediaConfig parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        /**
         * Reads the INT32 at field 1 through forNumber, so an unrecognised network number reads as
         * NetworkType_unknown.
         */
        public NetworkType getNetworkType() {
            return NetworkType.forNumber(getInt(1));
        }

        public String getNetworkMediaId() {
            return getString(2);
        }

        public long getChannel() {
            return getLong(3);
        }

        public int getTheme() {
            return getInt(4);
        }

        /**
         * Returned as a raw int; this class defines no enum for its values.
         */
        public int getDirectDownloadNetType() {
            return getInt(5);
        }

        public boolean getIsAllowShowNotify() {
            return getBool(6);
        }

        public boolean getIsSupportMultiProcess() {
            return getBool(7);
        }

        public boolean getIsCanUserRecordAudio() {
            return getBool(8);
        }

        public boolean getIsSoate() {
            return getBool(9);
        }

        public boolean getIsPreload() {
            return getBool(10);
        }

        /**
         * One of the ten BOOL switches at fields 6 to 15; each getter reads only its own number.
         */
        public boolean getSdkVersionNoLimited() {
            return getBool(11);
        }

        public boolean getIsCanUsePhoneMacAddress() {
            return getBool(12);
        }

        public boolean getIsPersonalSeverAd() {
            return getBool(13);
        }

        public boolean getIsAdxServerAd() {
            return getBool(14);
        }

        public boolean getIsCanListeningInstall() {
            return getBool(15);
        }

        /**
         * The switch setters write fields 6 to 15 in the order the schema lists them; a new switch
         * needs a new number in both the schema and here.
         */
        public static final class Builder extends ProtoMessage.Builder<MediaConfig, Builder> {
            @Override
            protected Schema<MediaConfig, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected MediaConfig create(TreeMap<Integer, Object> values) {
                return new MediaConfig(values);
            }

            public Builder setNetworkType(NetworkType v) {
                return set(1, v);
            }

            public Builder setNetworkMediaId(String v) {
                return set(2, v);
            }

            public Builder setChannel(long v) {
                return set(3, v);
            }

            public Builder setTheme(int v) {
                return set(4, v);
            }

            public Builder setDirectDownloadNetType(int v) {
                return set(5, v);
            }

            public Builder setIsAllowShowNotify(boolean v) {
                return set(6, v);
            }

            public Builder setIsSupportMultiProcess(boolean v) {
                return set(7, v);
            }

            public Builder setIsCanUserRecordAudio(boolean v) {
                return set(8, v);
            }

            public Builder setIsSoate(boolean v) {
                return set(9, v);
            }

            public Builder setIsPreload(boolean v) {
                return set(10, v);
            }

            public Builder setSdkVersionNoLimited(boolean v) {
                return set(11, v);
            }

            public Builder setIsCanUsePhoneMacAddress(boolean v) {
                return set(12, v);
            }

            public Builder setIsPersonalSeverAd(boolean v) {
                return set(13, v);
            }

            public Builder setIsAdxServerAd(boolean v) {
                return set(14, v);
            }

            public Builder setIsCanListeningInstall(boolean v) {
                return set(15, v);
            }
        }
    }

    /**
     * The media config answer. A trailing true in the schema marks a repeated field: field 1
     * (network entries) and the string lists at 5, 6 and 9, all read with getList and filled with
     * add. The other fields are single values or nested blocks.
     */
    public static final class MediaConfigResponse extends ProtoMessage<MediaConfigResponse, MediaConfigResponse.Builder> {
        public static final Schema<MediaConfigResponse, Builder> SCHEMA = new Schema<MediaConfigResponse, Builder>(Builder::new)
                .message(1, MediaConfig.SCHEMA, true)
                .field(2, STRING)
                .message(3, SdkCommon.AdnDevice.SCHEMA)
                .message(4, SdkCommon.SdkParam.SCHEMA)
                .field(5, STRING, true)
                .field(6, STRING, true)
                .field(7, BOOL)
                .field(8, INT32)
                .field(9, STRING, true)
                .field(10, BOOL);

        MediaConfigResponse(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static MediaConfigResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        /**
         * Returns every network entry at field 1, whose elements are parsed with
         * MediaConfig.SCHEMA.
         */
        public java.util.List<MediaConfig> getMediaConfigsList() {
            return getList(1);
        }

        /**
         * Fetches the list again and takes its size on each call.
         */
        public int getMediaConfigsCount() {
            return getList(1).size();
        }

        public String getDeviceId() {
            return getString(2);
        }

        public boolean hasAdnDevice() {
            return has(3);
        }

        /**
         * Parsed with SdkCommon.AdnDevice.SCHEMA; check hasAdnDevice first, since field 3 may be
         * absent.
         */
        public SdkCommon.AdnDevice getAdnDevice() {
            return getMessage(3);
        }

        public boolean hasSdkDynamicParams() {
            return has(4);
        }

        /**
         * The same SdkParam type that SiriusDecisionContext.fromSdkParam reads its experiment
         * decisions from.
         */
        public SdkCommon.SdkParam getSdkDynamicParams() {
            return getMessage(4);
        }

        public java.util.List<String> getCountlyServersList() {
            return getList(5);
        }

        public int getCountlyServersCount() {
            return getList(5).size();
        }

        public java.util.List<String> getCountlyEventsList() {
            return getList(6);
        }

        public int getCountlyEventsCount() {
            return getList(6).size();
        }

        public boolean getSdkStatusOpen() {
            return getBool(7);
        }

        /**
         * A single INT32 at field 8, separate from the list sizes that getCountlyServersCount and
         * getCountlyEventsCount compute.
         */
        public int getCountlyCount() {
            return getInt(8);
        }

        public java.util.List<String> getWhiteFieldsList() {
            return getList(9);
        }

        public int getWhiteFieldsCount() {
            return getList(9).size();
        }

        /**
         * A single BOOL at field 10.
         */
        public boolean getAggregated() {
            return getBool(10);
        }

        /**
         * Repeated fields use add, called once per element, while single fields use set.
         */
        public static final class Builder extends ProtoMessage.Builder<MediaConfigResponse, Builder> {
            @Override
            protected Schema<MediaConfigResponse, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected MediaConfigResponse create(TreeMap<Integer, Object> values) {
                return new MediaConfigResponse(values);
            }

            public Builder addMediaConfigs(MediaConfig v) {
                return add(1, v);
            }

            public Builder setDeviceId(String v) {
                return set(2, v);
            }

            public Builder setAdnDevice(SdkCommon.AdnDevice v) {
                return set(3, v);
            }

            public Builder setSdkDynamicParams(SdkCommon.SdkParam v) {
                return set(4, v);
            }

            public Builder addCountlyServers(String v) {
                return add(5, v);
            }

            public Builder addCountlyEvents(String v) {
                return add(6, v);
            }

            public Builder setSdkStatusOpen(boolean v) {
                return set(7, v);
            }

            public Builder setCountlyCount(int v) {
                return set(8, v);
            }

            public Builder addWhiteFields(String v) {
                return add(9, v);
            }

            public Builder setAggregated(boolean v) {
                return set(10, v);
            }
        }
    }

    /**
     * Pairs a space id (STRING) with a version (INT64); the space config request carries one per
     * space.
     */
    public static final class SpaceVersion extends ProtoMessage<SpaceVersion, SpaceVersion.Builder> {
        public static final Schema<SpaceVersion, Builder> SCHEMA = new Schema<SpaceVersion, Builder>(Builder::new)
                .field(1, STRING)
                .field(2, INT64);

        SpaceVersion(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SpaceVersion parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public String getSpaceId() {
            return getString(1);
        }

        public long getVersion() {
            return getLong(2);
        }

        public static final class Builder extends ProtoMessage.Builder<SpaceVersion, Builder> {
            @Override
            protected Schema<SpaceVersion, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected SpaceVersion create(TreeMap<Integer, Object> values) {
                return new SpaceVersion(values);
            }

            public Builder setSpaceId(String v) {
                return set(1, v);
            }

            public Builder setVersion(long v) {
                return set(2, v);
            }
        }
    }

    /**
     * The space config request: media id, a repeated SpaceVersion list at field 2, mina id, outer
     * bid info, device id, geo and network blocks, and extra. Geo and network sit at 6 and 7 here,
     * not at 3 and 4 as in the media request, because each message numbers its own fields.
     */
    public static final class SpaceConfigRequest extends ProtoMessage<SpaceConfigRequest, SpaceConfigRequest.Builder> {
        public static final Schema<SpaceConfigRequest, Builder> SCHEMA = new Schema<SpaceConfigRequest, Builder>(Builder::new)
                .field(1, INT64)
                .message(2, SpaceVersion.SCHEMA, true)
                .field(3, INT64)
                .field(4, STRING)
                .field(5, STRING)
                .message(6, GeoObject.SCHEMA)
                .message(7, NetworkObject.SCHEMA)
                .field(8, STRING);

        SpaceConfigRequest(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SpaceConfigRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public long getMediaId() {
            return getLong(1);
        }

        /**
         * Built from repeated addSpaces calls; each element is parsed with SpaceVersion.SCHEMA.
         */
        public java.util.List<SpaceVersion> getSpacesList() {
            return getList(2);
        }

        public int getSpacesCount() {
            return getList(2).size();
        }

        public long getMinaId() {
            return getLong(3);
        }

        public String getOuterBidInfo() {
            return getString(4);
        }

        public String getDeviceId() {
            return getString(5);
        }

        /**
         * As in the media request, the nested blocks at fields 6 and 7 are optional and need the
         * has checks.
         */
        public boolean hasGeo() {
            return has(6);
        }

        public GeoObject getGeo() {
            return getMessage(6);
        }

        public boolean hasNetwork() {
            return has(7);
        }

        public NetworkObject getNetwork() {
            return getMessage(7);
        }

        public String getExtra() {
            return getString(8);
        }

        /**
         * addSpaces appends one SpaceVersion per call, and the other setters replace single
         * values.
         */
        public static final class Builder extends ProtoMessage.Builder<SpaceConfigRequest, Builder> {
            @Override
            protected Schema<SpaceConfigRequest, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected SpaceConfigRequest create(TreeMap<Integer, Object> values) {
                return new SpaceConfigRequest(values);
            }

            public Builder setMediaId(long v) {
                return set(1, v);
            }

            public Builder addSpaces(SpaceVersion v) {
                return add(2, v);
            }

            public Builder setMinaId(long v) {
                return set(3, v);
            }

            public Builder setOuterBidInfo(String v) {
                return set(4, v);
            }

            public Builder setDeviceId(String v) {
                return set(5, v);
            }

            public Builder setGeo(GeoObject v) {
                return set(6, v);
            }

            public Builder setNetwork(NetworkObject v) {
                return set(7, v);
            }

            public Builder setExtra(String v) {
                return set(8, v);
            }
        }
    }

    /**
     * One code bit inside a space: the network type and that network's space id, price data, type
     * and level ints, timeout, insert style, cache flag, and an extra string at field 12.
     * AdUIConfig reads a code bit's UI options from such an extra JSON string.
     */
    public static final class AdCodeBitConfig extends ProtoMessage<AdCodeBitConfig, AdCodeBitConfig.Builder> {
        public static final Schema<AdCodeBitConfig, Builder> SCHEMA = new Schema<AdCodeBitConfig, Builder>(Builder::new)
                .field(1, INT32)
                .field(2, STRING)
                .field(3, INT64)
                .field(4, INT32)
                .field(5, INT32)
                .field(6, INT64)
                .field(7, INT64)
                .field(8, INT32)
                .field(9, INT32)
                .field(10, BOOL)
                .field(11, INT64)
                .field(12, STRING);

        AdCodeBitConfig(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AdCodeBitConfig parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public NetworkType getNetworkType() {
            return NetworkType.forNumber(getInt(1));
        }

        public String getNetworkSpaceId() {
            return getString(2);
        }

        /**
         * Price, rebate (field 7) and price after rebate (field 11) are three separate fields read
         * as sent; none is computed from the others in this class.
         */
        public long getPrice() {
            return getLong(3);
        }

        /**
         * Field 4 and the ad type at field 9 are raw ints with no enum mapping here.
         */
        public int getTypeValue() {
            return getInt(4);
        }

        public int getLevel() {
            return getInt(5);
        }

        /**
         * Read as a plain INT64; this class applies no unit or range check.
         */
        public long getTimeout() {
            return getLong(6);
        }

        public long getRebate() {
            return getLong(7);
        }

        public int getInsertStyle() {
            return getInt(8);
        }

        public int getAdTypeValue() {
            return getInt(9);
        }

        public boolean getIsCached() {
            return getBool(10);
        }

        public long getPriceAfterRebate() {
            return getLong(11);
        }

        public String getExtra() {
            return getString(12);
        }

        /**
         * Like the other builders, each setter writes the single field whose number it names in
         * the schema.
         */
        public static final class Builder extends ProtoMessage.Builder<AdCodeBitConfig, Builder> {
            @Override
            protected Schema<AdCodeBitConfig, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected AdCodeBitConfig create(TreeMap<Integer, Object> values) {
                return new AdCodeBitConfig(values);
            }

            public Builder setNetworkType(NetworkType v) {
                return set(1, v);
            }

            public Builder setNetworkSpaceId(String v) {
                return set(2, v);
            }

            public Builder setPrice(long v) {
                return set(3, v);
            }

            public Builder setTypeValue(int v) {
                return set(4, v);
            }

            public Builder setLevel(int v) {
                return set(5, v);
            }

            public Builder setTimeout(long v) {
                return set(6, v);
            }

            public Builder setRebate(long v) {
                return set(7, v);
            }

            public Builder setInsertStyle(int v) {
                return set(8, v);
            }

            public Builder setAdTypeValue(int v) {
                return set(9, v);
            }

            public Builder setIsCached(boolean v) {
                return set(10, v);
            }

            public Builder setPriceAfterRebate(long v) {
                return set(11, v);
            }

            public Builder setExtra(String v) {
                return set(12, v);
            }
        }
    }

    /**
     * One ad space: fourteen single fields (space id, concurrency, preload, version, group id,
     * count, two timeouts, callback verify, cache and window flags, extra info, screen type, box
     * flag), then its code bits as repeated field 15.
     */
    public static final class AdSpaceBitConfig extends ProtoMessage<AdSpaceBitConfig, AdSpaceBitConfig.Builder> {
        public static final Schema<AdSpaceBitConfig, Builder> SCHEMA = new Schema<AdSpaceBitConfig, Builder>(Builder::new)
                .field(1, STRING)
                .field(2, INT32)
                .field(3, BOOL)
                .field(4, INT64)
                .field(5, STRING)
                .field(6, INT32)
                .field(7, INT64)
                .field(8, INT64)
                .field(9, INT32)
                .field(10, BOOL)
                .field(11, BOOL)
                .field(12, STRING)
                .field(13, INT32)
                .field(14, BOOL)
                .message(15, AdCodeBitConfig.SCHEMA, true);

        AdSpaceBitConfig(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AdSpaceBitConfig parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public String getSpaceId() {
            return getString(1);
        }

        public int getConcurrentCount() {
            return getInt(2);
        }

        public boolean getIsPreload() {
            return getBool(3);
        }

        public long getVersion() {
            return getLong(4);
        }

        public String getGroupId() {
            return getString(5);
        }

        public int getCount() {
            return getInt(6);
        }

        /**
         * Bidding and waterfall timeouts are separate INT64 fields (7 and 8) with no unit
         * conversion here.
         */
        public long getBiddingTimeout() {
            return getLong(7);
        }

        public long getWaterfallTimeout() {
            return getLong(8);
        }

        public int getCallbackVerify() {
            return getInt(9);
        }

        public boolean getIsCached() {
            return getBool(10);
        }

        public boolean getDoubleWindow() {
            return getBool(11);
        }

        public String getExtraInfo() {
            return getString(12);
        }

        public int getScreenType() {
            return getInt(13);
        }

        public boolean getBoxItemFlag() {
            return getBool(14);
        }

        /**
         * Despite its name, this returns the space's code bits: the AdCodeBitConfig elements of
         * repeated field 15.
         */
        public java.util.List<AdCodeBitConfig> getAdSpaceConfigsList() {
            return getList(15);
        }

        public int getAdSpaceConfigsCount() {
            return getList(15).size();
        }

        public static final class Builder extends ProtoMessage.Builder<AdSpaceBitConfig, Builder> {
            @Override
            protected Schema<AdSpaceBitConfig, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected AdSpaceBitConfig create(TreeMap<Integer, Object> values) {
                return new AdSpaceBitConfig(values);
            }

            public Builder setSpaceId(String v) {
                return set(1, v);
            }

            public Builder setConcurrentCount(int v) {
                return set(2, v);
            }

            public Builder setIsPreload(boolean v) {
                return set(3, v);
            }

            public Builder setVersion(long v) {
                return set(4, v);
            }

            public Builder setGroupId(String v) {
                return set(5, v);
            }

            public Builder setCount(int v) {
                return set(6, v);
            }

            public Builder setBiddingTimeout(long v) {
                return set(7, v);
            }

            public Builder setWaterfallTimeout(long v) {
                return set(8, v);
            }

            public Builder setCallbackVerify(int v) {
                return set(9, v);
            }

            public Builder setIsCached(boolean v) {
                return set(10, v);
            }

            public Builder setDoubleWindow(boolean v) {
                return set(11, v);
            }

            public Builder setExtraInfo(String v) {
                return set(12, v);
            }

            public Builder setScreenType(int v) {
                return set(13, v);
            }

            public Builder setBoxItemFlag(boolean v) {
                return set(14, v);
            }

            /**
             * Appends one code bit per call to field 15.
             */
            public Builder addAdSpaceConfigs(AdCodeBitConfig v) {
                return add(15, v);
            }
        }
    }

    /**
     * The space config answer: a repeated list of spaces at field 1 and an optional SdkParam at
     * field 2.
     */
    public static final class SpaceConfigResponse extends ProtoMessage<SpaceConfigResponse, SpaceConfigResponse.Builder> {
        public static final Schema<SpaceConfigResponse, Builder> SCHEMA = new Schema<SpaceConfigResponse, Builder>(Builder::new)
                .message(1, AdSpaceBitConfig.SCHEMA, true)
                .message(2, SdkCommon.SdkParam.SCHEMA);

        SpaceConfigResponse(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SpaceConfigResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public java.util.List<AdSpaceBitConfig> getConfigListList() {
            return getList(1);
        }

        public int getConfigListCount() {
            return getList(1).size();
        }

        public boolean hasSdkDynamicParams() {
            return has(2);
        }

        /**
         * May be absent; SiriusDecisionContext.fromSdkParam treats a null SdkParam as EMPTY.
         */
        public SdkCommon.SdkParam getSdkDynamicParams() {
            return getMessage(2);
        }

        public static final class Builder extends ProtoMessage.Builder<SpaceConfigResponse, Builder> {
            @Override
            protected Schema<SpaceConfigResponse, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected SpaceConfigResponse create(TreeMap<Integer, Object> values) {
                return new SpaceConfigResponse(values);
            }

            /**
             * Appends one space per call to field 1.
             */
            public Builder addConfigList(AdSpaceBitConfig v) {
                return add(1, v);
            }

            public Builder setSdkDynamicParams(SdkCommon.SdkParam v) {
                return set(2, v);
            }
        }
    }

    /**
     * Asks for the ranking script by media id only, an INT64 at field 1.
     */
    public static final class LuaScriptRequest extends ProtoMessage<LuaScriptRequest, LuaScriptRequest.Builder> {
        public static final Schema<LuaScriptRequest, Builder> SCHEMA = new Schema<LuaScriptRequest, Builder>(Builder::new)
                .field(1, INT64);

        LuaScriptRequest(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static LuaScriptRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public long getMediaId() {
            return getLong(1);
        }

        public static final class Builder extends ProtoMessage.Builder<LuaScriptRequest, Builder> {
            @Override
            protected Schema<LuaScriptRequest, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected LuaScriptRequest create(TreeMap<Integer, Object> values) {
                return new LuaScriptRequest(values);
            }

            public Builder setMediaId(long v) {
                return set(1, v);
            }
        }
    }

    /**
     * The ranking script answer: name and text as strings, then period and timeout as INT64.
     */
    public static final class LuaScriptResponse extends ProtoMessage<LuaScriptResponse, LuaScriptResponse.Builder> {
        public static final Schema<LuaScriptResponse, Builder> SCHEMA = new Schema<LuaScriptResponse, Builder>(Builder::new)
                .field(1, STRING)
                .field(2, STRING)
                .field(3, INT64)
                .field(4, INT64);

        LuaScriptResponse(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static LuaScriptResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public String getLuaName() {
            return getString(1);
        }

        /**
         * The script itself, held as a string field; nothing in this class checks or runs it.
         */
        public String getLuaText() {
            return getString(2);
        }

        public long getPeriod() {
            return getLong(3);
        }

        /**
         * Field 4, read as sent, with no unit conversion in this class.
         */
        public long getTimeOut() {
            return getLong(4);
        }

        /**
         * Each setter writes one of the four fields, numbered in the order the schema declares
         * them.
         */
        public static final class Builder extends ProtoMessage.Builder<LuaScriptResponse, Builder> {
            @Override
            protected Schema<LuaScriptResponse, Builder> schema() {
                return SCHEMA;
            }

            @Override
            protected LuaScriptResponse create(TreeMap<Integer, Object> values) {
                return new LuaScriptResponse(values);
            }

            public Builder setLuaName(String v) {
                return set(1, v);
            }

            public Builder setLuaText(String v) {
                return set(2, v);
            }

            public Builder setPeriod(long v) {
                return set(3, v);
            }

            public Builder setTimeOut(long v) {
                return set(4, v);
            }
        }
    }
}
