/*
 * Gson adapter for String fields that may hold any JSON value; write emits the string unchanged,
 * while read accepts primitives, objects and arrays.
 */
package com.game.usdk.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 把任意 JSON 值读成字符串：数字、布尔按原文，对象和数组为 JSON 文本，null 为 null
 */
public class JsonStringAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        // JSON null must be consumed with nextNull, or the reader would stay on that token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        JsonElement element = JsonParser.parseReader(in);
        // Example: 12 reads as "12", true reads as "true", and the object {"a":1} reads as its
        // JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
