/*
 * Builds one shared Gson instance and serializes objects with it. Two custom factories sit in
 * front of Gson's defaults and are consulted in registration order; a factory that returns null
 * lets Gson move on to the next one and then to its built-in adapters. String values go through
 * StringAdapter, which maps null to an empty string in both directions. Boxed numeric types go
 * through NumberAdapter, which writes null as a zero and reads JSON null or quoted numbers into
 * the declared wrapper type.
 */
package com.game.usdk.xutils.tools.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * JSON工具类统一封装JSON解析方法，
 *
 */
public class JSONUtil {
    /**
     * Built once in the static initializer; Gson instances are thread-safe, so every call shares
     * this one.
     */
    private static final Gson GSON;

    static {
        GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new NullStringAdapterFactory())
            .registerTypeAdapterFactory(new NumberAdapterFactory())
            .serializeNulls()
            .disableHtmlEscaping()
            .create();
    }

    /**
     * Primitive field types such as int have raw types distinct from their wrappers, so they miss
     * these checks and fall through to Gson's own adapters.
     */
    static class NumberAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> rawType = type.getRawType();

            // 只处理数字类型
            if (rawType != Integer.class && rawType != Long.class && 
                rawType != Double.class && rawType != Float.class &&
                rawType != Short.class && rawType != Byte.class) {
                // A declared Number can hold any subclass at runtime, so write builds an adapter
                // from the value's own class, e.g. a Long 5 takes the Long branch and is written
                // as 5; a subclass not listed takes the toString branch.
                if (rawType == Number.class) {
                    // 通用Number类型，按值的实际类型写出
                    return (TypeAdapter<T>) new NumberAdapter(Number.class) {
                        @Override
                        public void write(JsonWriter out, Number value) throws IOException {
                            if (value == null) {
                                out.value(0L);
                            } else {
                                new NumberAdapter(value.getClass()).write(out, value);
                            }
                        }
                    };
                }
                return null;
            }

            return (TypeAdapter<T>) new NumberAdapter(rawType);
        }

    }

    /**
     * Converts between JSON and the one boxed numeric type chosen at construction; numberType
     * picks the branch in every helper below.
     */
    static class NumberAdapter extends TypeAdapter<Number> {
        private final Class<?> numberType;

        public NumberAdapter(Class<?> numberType) {
            this.numberType = numberType;
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            if (value == null) {
                // null值写入默认零值
                writeZeroValue(out);
                return;
            }

            // 根据实际类型写入值
            writeTypedValue(out, value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            // 处理null值
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return getZeroValue();
            }

            // 根据目标类型解析数字
            return parseNumber(in);
        }

        private void writeTypedValue(JsonWriter out, Number value) throws IOException {
            if (numberType == Integer.class) {
                out.value(value.intValue());
            } else if (numberType == Long.class) {
                out.value(value.longValue());
            } else if (numberType == Double.class) {
                out.value(value.doubleValue());
            } else if (numberType == Float.class) {
                out.value(value.floatValue());
            } else if (numberType == Short.class) {
                out.value(value.shortValue());
            } else if (numberType == Byte.class) {
                out.value(value.byteValue());
            } else {
                // 通用Number类型，保持原始值
                out.value(value.toString());
            }
        }

        private void writeZeroValue(JsonWriter out) throws IOException {
            if (numberType == Integer.class) {
                // Integer, Long, Short and Byte zeros all use the long overload and print 0, while
                // Double and Float print 0.0.
                out.value(0L);
            } else if (numberType == Long.class) {
                out.value(0L);
            } else if (numberType == Double.class) {
                out.value(0.0);
            } else if (numberType == Float.class) {
                out.value(0.0f);
            } else if (numberType == Short.class) {
                out.value(0L);
            } else if (numberType == Byte.class) {
                out.value(0L);
            }
        }

        private Number parseNumber(JsonReader in) throws IOException {
            // 如果是字符串，尝试解析为数字
            if (in.peek() == JsonToken.STRING) {
                String stringValue = in.nextString();
                return parseFromString(stringValue);
            }

            // 如果是数字，直接读取
            return parseFromNumber(in);
        }

        private Number parseFromNumber(JsonReader in) throws IOException {
            if (numberType == Integer.class) {
                // A fraction such as 1.5 or a value outside int range makes nextInt throw
                // NumberFormatException, which this method does not catch.
                return in.nextInt();
            } else if (numberType == Long.class) {
                return in.nextLong();
            } else if (numberType == Double.class) {
                return in.nextDouble();
            } else if (numberType == Float.class) {
                return (float) in.nextDouble();
            } else if (numberType == Short.class) {
                // Short and Byte are read as int and then cast, so out-of-range values wrap, e.g.
                // 300 read for a Byte becomes 44.
                return (short) in.nextInt();
            } else if (numberType == Byte.class) {
                return (byte) in.nextInt();
            } else {
                // The generic Number adapter lands here and always reads a double, so 7 comes back
                // as 7.0.
                return in.nextDouble(); // 默认
            }
        }

        private Number parseFromString(String stringValue) {
            try {
                // A string that fails to parse, e.g. "1.0" for an Integer, is caught below and
                // becomes the zero of numberType instead of an exception.
                if (numberType == Integer.class) {
                    return Integer.parseInt(stringValue);
                } else if (numberType == Long.class) {
                    return Long.parseLong(stringValue);
                } else if (numberType == Double.class) {
                    return Double.parseDouble(stringValue);
                } else if (numberType == Float.class) {
                    return Float.parseFloat(stringValue);
                } else if (numberType == Short.class) {
                    return Short.parseShort(stringValue);
                } else if (numberType == Byte.class) {
                    return Byte.parseByte(stringValue);
                }
            } catch (NumberFormatException e) {
                // 解析失败返回零值
                return getZeroValue();
            }
            return 0;
        }

        private Number getZeroValue() {
            // Each zero is boxed as the exact wrapper, so the returned Number can be assigned to
            // the declared field type without a ClassCastException.
            if (numberType == Integer.class) {
                return 0;
            } else if (numberType == Long.class) {
                return 0L;
            } else if (numberType == Double.class) {
                return 0.0;
            } else if (numberType == Float.class) {
                return 0.0f;
            } else if (numberType == Short.class) {
                return (short) 0;
            } else if (numberType == Byte.class) {
                return (byte) 0;
            } else {
                return 0; // 默认返回Integer 0
            }
        }
    }

    /**
     * 字符串类型Null适配器工厂
     * 处理String类型为null的情况，转换为空字符串
     */
    static class NullStringAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Only the exact String class matches; every other type gets null so Gson keeps
            // searching.
            if (type.getRawType() == String.class) {
                return (TypeAdapter<T>) new StringAdapter();
            }
            return null;
        }
    }

    /**
     * 字符串类型适配器
     */
    static class StringAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // A null String is written as "" rather than as JSON null.
            out.value(value != null ? value : "");
        }

        @Override
        public String read(JsonReader in) throws IOException {
            // A JSON null is consumed and returned as ""; a numeric token such as 12 comes back as
            // the text "12", while a boolean or object token makes nextString throw.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return "";
            }
            return in.nextString();
        }
    }

    /**
     * 将对象转换为JSON字符串
     */
    public static String toJSONString(Object object) {
        // Uses the customized GSON, so a null String or wrapper-number field comes out as "" or
        // zero; a null argument gives the text null.
        return GSON.toJson(object);
    }

}
