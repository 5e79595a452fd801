/*
 * Provides a schema-driven protobuf-lite message base. Field values live in a TreeMap keyed by
 * field number. A builder's set, add and putAll calls fill that map, and so does mergeFrom while
 * parsing. build() freezes a copy into an immutable message, and encode() walks the map in
 * ascending field order to produce and cache the wire bytes. The Schema supplies each field's kind
 * and, for nested messages, the child schema that both parsing and getMessage rely on. Subclasses
 * supply the schema, a builder factory and create().
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the ad protocol's messages (TapAdReq, TapAdResp). Each message declares its fields in a
 * {@link Schema} (number and kind) and reads and writes them over the protobuf-lite runtime's
 * CodedInputStream / CodedOutputStream in the standard wire format: strings and nested messages
 * length-delimited, numbers and enums as varints, doubles as fixed64, string maps as repeated
 * key(1)/value(2) entries. Values are kept by field number; an unset field reads as its default.
 */
public abstract class ProtoMessage<M extends ProtoMessage<M, B>, B extends ProtoMessage.Builder<M, B>>
        extends AbstractMessageLite<M, B> {

    /**
     * These kind codes are stored in Schema.kinds and switched on by writeValue and mergeFrom. Any
     * code those switches do not match, MESSAGE included, is handled as a nested message.
     */
    public static final int STRING = 0;
    public static final int INT32 = 1;
    public static final int INT64 = 2;
    public static final int BOOL = 3;
    public static final int DOUBLE = 4;
    public static final int MESSAGE = 5;
    public static final int MAP = 6;

    /** Field numbers, kinds and nested schemas of one message type. */
    public static final class Schema<M extends ProtoMessage<M, B>, B extends Builder<M, B>> {
        public interface Factory<T> {
            T create();
        }

        /**
         * Called by parse, parser, defaultInstance, toBuilder and clone; each call must return a
         * new empty builder because builders are filled in place.
         */
        final Factory<B> builders;
        /**
         * Maps a field number to {kind, 1 if repeated else 0}. Every number a builder stores must
         * be registered here because encode looks each one up, while parsing skips numbers not
         * found here.
         */
        final Map<Integer, int[]> kinds = new HashMap<>();
        /**
         * Child schemas by field number, used to parse nested bytes and to give getMessage a
         * default instance for an unset field.
         */
        final Map<Integer, Schema<?, ?>> nested = new HashMap<>();
        /**
         * Built on first request from an empty builder, then reused for every later default
         * lookup.
         */
        M defaultInstance;

        public Schema(Factory<B> builders) {
            this.builders = builders;
        }

        /** kind is one of the constants above; repeated fields hold lists. */
        public Schema<M, B> field(int number, int kind, boolean repeated) {
            // Registering a number again replaces its earlier kind and repeated flag.
            kinds.put(number, new int[]{kind, repeated ? 1 : 0});
            return this;
        }

        public Schema<M, B> field(int number, int kind) {
            return field(number, kind, false);
        }

        public Schema<M, B> message(int number, Schema<?, ?> schema, boolean repeated) {
            // The child schema must be stored as well as the MESSAGE kind, since both parsing and
            // getMessage look it up by number.
            nested.put(number, schema);
            return field(number, MESSAGE, repeated);
        }

        public Schema<M, B> message(int number, Schema<?, ?> schema) {
            return message(number, schema, false);
        }

        public M defaultInstance() {
            if (defaultInstance == null) {
                defaultInstance = builders.create().build();
            }
            return defaultInstance;
        }

        /**
         * Parses one whole byte array as a message. Plain IOExceptions are wrapped so callers
         * handle a single checked type.
         */
        public M parse(byte[] bytes) throws InvalidProtocolBufferException {
            B builder = builders.create();
            try {
                builder.mergeFrom(CodedInputStream.newInstance(bytes), ExtensionRegistryLite.getEmptyRegistry());
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return builder.build();
        }

        /**
         * A new parser per call. Only parsePartialFrom is overridden, and AbstractParser's
         * parseFrom variants build on it.
         */
        public Parser<M> parser() {
            return new AbstractParser<M>() {
                @Override
                public M parsePartialFrom(CodedInputStream input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
                    B builder = builders.create();
                    try {
                        builder.mergeFrom(input, registry);
                    } catch (InvalidProtocolBufferException e) {
                        throw e;
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e);
                    }
                    return builder.build();
                }
            };
        }
    }

    /** An immutable list as the protobuf runtime types repeated fields. */
    public static final class ProtoList<E> extends ArrayList<E> implements Internal.ProtobufList<E> {
        public ProtoList(Collection<E> values) {
            super(values);
        }

        @Override
        public void makeImmutable() {
        }

        @Override
        public boolean isModifiable() {
            return false;
        }

        /**
         * The capacity hint is ignored; every element is copied into a new ProtoList.
         */
        @Override
        public Internal.ProtobufList<E> mutableCopyWithCapacity(int capacity) {
            return new ProtoList<>(this);
        }
    }

    final Schema<M, B> schema;
    /**
     * Filled only from build()'s copy, so lists and maps inside are unmodifiable wrappers; this is
     * what lets encode cache its bytes.
     */
    final TreeMap<Integer, Object> values;
    /**
     * Null until the first encode, which writeTo, getSerializedSize or a parent's encode triggers.
     */
    private byte[] encoded;

    protected ProtoMessage(Schema<M, B> schema, TreeMap<Integer, Object> values) {
        this.schema = schema;
        this.values = values;
    }

    /**
     * True for any field that was set or parsed, even one holding its default; set(n, 0) still
     * counts as present.
     */
    public final boolean has(int number) {
        return values.containsKey(number);
    }

    public final String getString(int number) {
        Object v = values.get(number);
        // Absent fields read as protobuf defaults: empty text here, 0 for numbers below, false for
        // bools.
        return v == null ? "" : (String) v;
    }

    public final int getInt(int number) {
        Object v = values.get(number);
        // Reading through Number lets an INT64 field be read with getInt, which truncates, or an
        // INT32 field with getLong.
        return v == null ? 0 : ((Number) v).intValue();
    }

    public final long getLong(int number) {
        Object v = values.get(number);
        return v == null ? 0L : ((Number) v).longValue();
    }

    public final boolean getBool(int number) {
        return Boolean.TRUE.equals(values.get(number));
    }

    public final double getDouble(int number) {
        Object v = values.get(number);
        return v == null ? 0d : ((Number) v).doubleValue();
    }

    @SuppressWarnings("unchecked")
    public final <T> T getMessage(int number) {
        Object v = values.get(number);
        // An unset message field returns the child schema's shared default instance rather than
        // null, so getter chains do not need null checks.
        return (T) (v != null ? v : schema.nested.get(number).defaultInstance());
    }

    @SuppressWarnings("unchecked")
    public final <T> ProtoList<T> getList(int number) {
        Object v = values.get(number);
        // Copies into a fresh ProtoList on every call, so callers in a loop should read the list
        // once; an absent field gives an empty list.
        return new ProtoList<>(v == null ? Collections.<T>emptyList() : (List<T>) v);
    }

    @SuppressWarnings("unchecked")
    public final Map<String, String> getMap(int number) {
        Object v = values.get(number);
        // An absent field gives an empty map; a present one is returned as a read-only view.
        return v == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap((Map<String, String>) v);
    }

    /** The encoded bytes, made once: a built message does not change. */
    final byte[] encode() {
        // Computed once and reused by writeTo, getSerializedSize and any parent embedding this
        // message; this relies on values never changing after build.
        if (encoded == null) {
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(buf);
                // TreeMap order means fields go out by ascending number whatever order they were
                // set in, e.g. fields set as 3, 1, 2 encode as 1, 2, 3.
                for (Map.Entry<Integer, Object> e : values.entrySet()) {
                    int n = e.getKey();
                    int kind = schema.kinds.get(n)[0];
                    if (kind == MAP) {
                        // Each map entry becomes its own length-delimited record with the key as
                        // field 1 and the value as field 2. For example, {"a":"b"} on field 7
                        // writes field 7, wire type 2, holding that two-field record.
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) e.getValue()).entrySet()) {
                            ByteArrayOutputStream entryBuf = new ByteArrayOutputStream();
                            CodedOutputStream entryOut = CodedOutputStream.newInstance(entryBuf);
                            entryOut.writeString(1, String.valueOf(entry.getKey()));
                            entryOut.writeString(2, String.valueOf(entry.getValue()));
                            entryOut.flush();
                            out.writeByteArray(n, entryBuf.toByteArray());
                        }
                    } else if (e.getValue() instanceof List) {
                        for (Object v : (List<?>) e.getValue()) {
                            writeValue(out, n, kind, v);
                        }
                    } else {
                        writeValue(out, n, kind, e.getValue());
                    }
                }
                out.flush();
                encoded = buf.toByteArray();
            } catch (IOException e) {
                // Writing to memory raises no expected IOException; any that occurs is rethrown
                // unchecked so encode needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return encoded;
    }

    private static void writeValue(CodedOutputStream out, int n, int kind, Object v) throws IOException {
        // Negative INT32 values take ten bytes here, as standard protobuf int32 varints do;
        // MESSAGE reaches default and embeds the child's cached bytes with a length prefix.
        switch (kind) {
            case STRING:
                out.writeString(n, (String) v);
                break;
            case INT32:
                out.writeInt32(n, ((Number) v).intValue());
                break;
            case INT64:
                out.writeInt64(n, ((Number) v).longValue());
                break;
            case BOOL:
                out.writeBool(n, (Boolean) v);
                break;
            case DOUBLE:
                out.writeDouble(n, ((Number) v).doubleValue());
                break;
            default:
                out.writeByteArray(n, ((ProtoMessage<?, ?>) v).encode());
                break;
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes raw bytes with no tag or length; when this message is a field of another,
        // writeValue adds those.
        output.writeRawBytes(encode());
    }

    @Override
    public int getSerializedSize() {
        // Finding the size means encoding in full, but the result is cached, so a following
        // writeTo does no second encoding.
        return encode().length;
    }

    @Override
    public Parser<M> getParserForType() {
        return schema.parser();
    }

    @Override
    public B newBuilderForType() {
        return schema.builders.create();
    }

    @Override
    public B toBuilder() {
        // mergeValues copies lists and maps into new mutable containers, so edits to the builder
        // never reach this message.
        B builder = schema.builders.create();
        ((Builder<M, B>) builder).mergeValues(values);
        return builder;
    }

    @Override
    public M getDefaultInstanceForType() {
        return schema.defaultInstance();
    }

    @Override
    public boolean isInitialized() {
        // The schema has no required fields, so every message counts as complete.
        return true;
    }

    /** Mutable side of a message; setters return the builder for chaining. */
    public abstract static class Builder<M extends ProtoMessage<M, B>, B extends Builder<M, B>>
            extends AbstractMessageLite.Builder<M, B> {
        /**
         * This is the working map the setters fill. build copies it, so a builder can be edited
         * and built again without changing messages already built.
         */
        final TreeMap<Integer, Object> values = new TreeMap<>();

        protected abstract Schema<M, B> schema();

        protected abstract M create(TreeMap<Integer, Object> values);

        @SuppressWarnings("unchecked")
        public final B set(int number, Object value) {
            // Null is refused at once, and the message names the field number.
            if (value == null) {
                throw new NullPointerException("field " + number);
            }
            // Enum constants are stored as their wire numbers. Nested builders are built at this
            // moment, so later edits to that builder do not reach this field.
            if (value instanceof Internal.EnumLite) {
                value = ((Internal.EnumLite) value).getNumber();
            } else if (value instanceof Builder) {
                value = ((Builder<?, ?>) value).build();
            }
            // Replaces any earlier value for this number, including a list left by add.
            values.put(number, value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public final B add(int number, Object value) {
            // A number used with add must not also hold a single value from set, because the
            // stored value is cast to List here.
            List<Object> list = (List<Object>) values.get(number);
            if (list == null) {
                list = new ArrayList<>();
                values.put(number, list);
            }
            // Only builders are converted here; any other element is stored as given.
            list.add(value instanceof Builder ? ((Builder<?, ?>) value).build() : value);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public final B addAll(int number, Iterable<?> values) {
            for (Object v : values) {
                add(number, v);
            }
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public final B putAll(int number, Map<String, String> map) {
            // Merges into any existing map. A repeated key keeps its first position but takes the
            // latest value, and encode follows this insertion order.
            Map<String, String> target = (Map<String, String>) values.get(number);
            if (target == null) {
                target = new LinkedHashMap<>();
                values.put(number, target);
            }
            target.putAll(map);
            return (B) this;
        }

        @Override
        public M build() {
            // Lists and maps are copied and wrapped read-only. Scalars and nested messages are
            // already immutable, so they are shared as they are.
            TreeMap<Integer, Object> copy = new TreeMap<>();
            for (Map.Entry<Integer, Object> e : values.entrySet()) {
                Object v = e.getValue();
                if (v instanceof List) {
                    v = Collections.unmodifiableList(new ArrayList<>((List<?>) v));
                } else if (v instanceof Map) {
                    v = Collections.unmodifiableMap(new LinkedHashMap<>((Map<?, ?>) v));
                }
                copy.put(e.getKey(), v);
            }
            return create(copy);
        }

        @Override
        public M buildPartial() {
            // Every message is complete, so a partial build equals a full one.
            return build();
        }

        @SuppressWarnings("unchecked")
        @Override
        public B clear() {
            values.clear();
            return (B) this;
        }

        @Override
        public B clone() {
            // Going through build() gives the clone its own list and map containers; nested
            // messages are shared because they are immutable.
            B copy = schema().builders.create();
            ((Builder<M, B>) copy).mergeValues(build().values);
            return copy;
        }

        @Override
        public M getDefaultInstanceForType() {
            return schema().defaultInstance();
        }

        @Override
        public boolean isInitialized() {
            return true;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected B internalMergeFrom(M message) {
            // Repeated fields and maps are appended to and single values overwritten; a set nested
            // message is replaced whole, not merged field by field.
            mergeValues(message.values);
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        private void mergeValues(Map<Integer, Object> from) {
            for (Map.Entry<Integer, Object> e : from.entrySet()) {
                Object v = e.getValue();
                if (v instanceof List) {
                    List<Object> list = (List<Object>) values.get(e.getKey());
                    if (list == null) {
                        list = new ArrayList<>();
                        values.put(e.getKey(), list);
                    }
                    list.addAll((List<?>) v);
                } else if (v instanceof Map) {
                    putAll(e.getKey(), (Map<String, String>) v);
                } else {
                    values.put(e.getKey(), v);
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public B mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
            Schema<M, B> schema = schema();
            while (true) {
                // readTag returns 0 at the end of input, which is the only way this loop ends; the
                // map-entry loop below uses the same test.
                int tag = input.readTag();
                if (tag == 0) {
                    return (B) this;
                }
                // Dropping the low three bits, which hold the wire type, leaves the field number;
                // e.g. tag 18 is field 2 with wire type 2.
                int n = tag >>> 3;
                int[] kind = schema.kinds.get(n);
                if (kind == null) {
                    // Fields this schema does not know are skipped and not kept, so encode never
                    // writes them back out.
                    input.skipField(tag);
                    continue;
                }
                Object v;
                switch (kind[0]) {
                    case STRING:
                        // Invalid UTF-8 fails the whole parse with InvalidProtocolBufferException.
                        v = input.readStringRequireUtf8();
                        break;
                    case INT32:
                        v = input.readInt32();
                        break;
                    case INT64:
                        v = input.readInt64();
                        break;
                    case BOOL:
                        v = input.readBool();
                        break;
                    case DOUBLE:
                        v = input.readDouble();
                        break;
                    case MAP: {
                        // Each entry is its own length-delimited record; a key or value missing
                        // from the record is stored as the empty string.
                        CodedInputStream entry = CodedInputStream.newInstance(input.readByteArray());
                        String key = "";
                        String value = "";
                        for (int t = entry.readTag(); t != 0; t = entry.readTag()) {
                            if (t >>> 3 == 1) {
                                key = entry.readStringRequireUtf8();
                            } else if (t >>> 3 == 2) {
                                value = entry.readStringRequireUtf8();
                            } else {
                                entry.skipField(t);
                            }
                        }
                        // A later entry with the same key overwrites the earlier value. continue
                        // skips the storage step below because putAll has already merged the
                        // entry.
                        putAll(n, Collections.singletonMap(key, value));
                        continue;
                    }
                    default:
                        // Nested bytes are parsed by the child schema into a new immutable
                        // message.
                        v = schema.nested.get(n).parse(input.readByteArray());
                        break;
                }
                // Repeated fields gather every occurrence in arrival order; a single field keeps
                // the last value seen.
                if (kind[1] == 1) {
                    add(n, v);
                } else {
                    values.put(n, v);
                }
            }
        }
    }
}
