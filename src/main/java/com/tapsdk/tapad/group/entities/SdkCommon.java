/*
 * Defines two protobuf-style messages on top of ProtoMessage: SdkParam, which holds a version
 * number and a string-to-string map, and AdnDevice, which holds a single string id. Each message
 * declares a static Schema that lists field numbers and wire types. Getters read values by those
 * numbers and builders write them, so a number used in an accessor must match its schema entry.
 * parseFrom goes through that schema, and each Builder hands the same SCHEMA back and wraps its
 * collected values in the message constructor.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.InvalidProtocolBufferException;
import com.tapsdk.tapad.model.entities.ProtoMessage;

import java.util.TreeMap;

/**
 * Messages the mediation protocol shares: the SDK's dynamic parameters and the mediation's device id.
 */
public final class SdkCommon {

    private SdkCommon() {
    }

    public static final class SdkParam extends ProtoMessage<SdkParam, SdkParam.Builder> {
        /**
         * Field numbers here must match those used by the getters and the Builder: 1 is the int64
         * version and 2 is the params map.
         */
        public static final Schema<SdkParam, Builder> SCHEMA = new Schema<SdkParam, Builder>(Builder::new)
                .field(1, INT64)
                .field(2, MAP);

        /**
         * Package-private, so code outside the package gets instances only through the Builder or
         * parseFrom.
         */
        SdkParam(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static SdkParam parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public long getSdkParamVersion() {
            return getLong(1);
        }

        public java.util.Map<String, String> getParamsMap() {
            return getMap(2);
        }

        public static final class Builder extends ProtoMessage.Builder<SdkParam, Builder> {
            @Override
            protected Schema<SdkParam, Builder> schema() {
                // Returning the shared SCHEMA ties built messages to the same field layout that
                // parseFrom reads.
                return SCHEMA;
            }

            @Override
            protected SdkParam create(TreeMap<Integer, Object> values) {
                return new SdkParam(values);
            }

            public Builder setSdkParamVersion(long v) {
                return set(1, v);
            }

            public Builder putAllParams(java.util.Map<String, String> v) {
                return putAll(2, v);
            }
        }
    }

    public static final class AdnDevice extends ProtoMessage<AdnDevice, AdnDevice.Builder> {
        /**
         * A one-field schema, where field 1 is the string id read by getAdnDid and written by
         * setAdnDid.
         */
        public static final Schema<AdnDevice, Builder> SCHEMA = new Schema<AdnDevice, Builder>(Builder::new)
                .field(1, STRING);

        AdnDevice(TreeMap<Integer, Object> values) {
            super(SCHEMA, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static AdnDevice parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return SCHEMA.parse(bytes);
        }

        public String getAdnDid() {
            return getString(1);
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
        }
    }
}
