/*
 * Runs key-value operations on a named SharedPreferences file chosen through a JSON argument
 * string and returns an int status: -1 for errors or rejected input, otherwise 0 or 1, or a byte
 * length for reads. opType selects the operation: 0 checks whether a key exists, 1 copies the
 * value as UTF-8 into a caller buffer, 2 writes a typed value, 3 removes a key and 4 clears the
 * whole file. Every exception inside, including malformed JSON or an unparsable number, becomes
 * -1.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class DirichletStorage {

    private static final String DEFAULT_NAMESPACE = "dirichlet_storage";
    private static final String KEY_NAMESPACE = "namespace";
    private static final String KEY_ITEM_KEY = "key";
    private static final String KEY_VALUE_TYPE = "type";
    private static final String KEY_VALUE = "value";

    public static int handleStorageOp(Context context, int opType, String argsJson,
            byte[] outputBuffer) {
        // Starts as the default so an absent or empty namespace falls back to it; null later
        // signals a rejected name.
        String namespace = DEFAULT_NAMESPACE;
        if (context == null) {
            return -1;
        }
        try {
            // A null argument string is parsed as an empty object, so every field takes its
            // default.
            JSONObject args = new JSONObject(argsJson != null ? argsJson : "{}");
            String requested = args.optString(KEY_NAMESPACE, DEFAULT_NAMESPACE);
            // 空命名空间使用默认值；含路径字符或过长的命名空间被拒绝
            if (!TextUtils.isEmpty(requested)) {
                // For example "cache" is accepted, while "a/b", "..x" or a 161-character name
                // makes the call return -1.
                if (requested.length() <= 160 && !requested.contains("/") && !requested.contains("\\")
                        && !requested.contains("..")) {
                    namespace = requested;
                } else {
                    namespace = null;
                }
            }
            if (namespace == null) {
                return -1;
            }
            String key = args.optString(KEY_ITEM_KEY, "");
            SharedPreferences prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
            switch (opType) {
                case 0:
                    // 是否包含该 key
                    return (!TextUtils.isEmpty(key) && prefs.contains(key)) ? 1 : 0;
                case 1:
                    // 读取值到输出缓冲区
                    return readStoredValue(prefs, key, outputBuffer);
                case 2:
                    // 按类型写入值
                    if (TextUtils.isEmpty(key)) {
                        return -1;
                    }
                    writeTypedValue(prefs.edit(), key, args.optString(KEY_VALUE_TYPE, "string"),
                            args.optString(KEY_VALUE, "")).apply();
                    return 1;
                case 3:
                    // 删除该 key
                    if (TextUtils.isEmpty(key)) {
                        return -1;
                    }
                    prefs.edit().remove(key).apply();
                    return 1;
                case 4:
                    // 清空命名空间
                    prefs.edit().clear().apply();
                    return 1;
                default:
                    return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns the full UTF-8 length even when the buffer is smaller or null, so a caller can
     * detect truncation; for example a 10-byte value with a 4-byte buffer copies 4 bytes and
     * returns 10.
     */
    public static int readStoredValue(SharedPreferences prefs, String key, byte[] outputBuffer) {
        if (TextUtils.isEmpty(key) || !prefs.contains(key)) {
            return -1;
        }
        Object value = prefs.getAll().get(key);
        // Non-string values such as booleans and numbers are converted with String.valueOf, so an
        // int 42 reads back as "42".
        String valueString = value instanceof String ? (String) value
                : (value != null ? String.valueOf(value) : "");
        byte[] bytes = valueString != null ? valueString.getBytes(StandardCharsets.UTF_8) : new byte[0];
        if (outputBuffer != null && outputBuffer.length > 0) {
            System.arraycopy(bytes, 0, outputBuffer, 0, Math.min(bytes.length, outputBuffer.length));
        }
        return bytes.length;
    }

    /**
     * Unknown type names, including the default "string", store the raw text; a numeric parse
     * failure throws NumberFormatException up to handleStorageOp, which returns -1, while
     * parseBoolean never throws and stores false for anything but "true" in any case.
     */
    public static SharedPreferences.Editor writeTypedValue(SharedPreferences.Editor editor,
            String key, String type, String value) {
        if ("boolean".equals(type) || "bool".equals(type)) {
            return editor.putBoolean(key, Boolean.parseBoolean(value));
        }
        if ("int".equals(type) || "integer".equals(type)) {
            return editor.putInt(key, Integer.parseInt(value));
        }
        if ("long".equals(type) || "i64".equals(type)) {
            return editor.putLong(key, Long.parseLong(value));
        }
        if ("float".equals(type) || "f32".equals(type)) {
            return editor.putFloat(key, Float.parseFloat(value));
        }
        return editor.putString(key, value);
    }
}
