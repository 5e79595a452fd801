/*
 * Serializes ints, longs and UTF-8 strings into a growable byte array in little-endian order,
 * appending at position. Each write makes room through ensureCapacity before storing, and the
 * bytes written so far are buffer[0..position).
 */
package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;

public final class ByteWriter {
    /**
     * Starts at 64 bytes, since Math.max(16, 64) is 64.
     */
    public byte[] buffer = new byte[Math.max(16, 64)];
    public int position = 0;

    public ByteWriter(int capacity) {
    }

    public ByteWriter writeInt(int value) {
        // Example: writeInt(0x01020304) appends the bytes 04 03 02 01 and advances position by 4.
        ensureCapacity(4);
        buffer[position++] = (byte) (value & 0xFF);           // LE: least significant byte first
        buffer[position++] = (byte) ((value >>> 8) & 0xFF);
        buffer[position++] = (byte) ((value >>> 16) & 0xFF);
        buffer[position++] = (byte) ((value >>> 24) & 0xFF);
        return this;
    }

    public ByteWriter writeLong(long value) {
        ensureCapacity(8);
        buffer[position++] = (byte) (value & 0xFF);           // LE: least significant byte first
        buffer[position++] = (byte) ((value >>> 8) & 0xFF);
        buffer[position++] = (byte) ((value >>> 16) & 0xFF);
        buffer[position++] = (byte) ((value >>> 24) & 0xFF);
        buffer[position++] = (byte) ((value >>> 32) & 0xFF);
        buffer[position++] = (byte) ((value >>> 40) & 0xFF);
        buffer[position++] = (byte) ((value >>> 48) & 0xFF);
        buffer[position++] = (byte) ((value >>> 56) & 0xFF);
        return this;
    }

    public ByteWriter writeString(String value) {
        if (value == null) value = "";
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes == null) bytes = new byte[0];
        // A string is a 4-byte length, counted in UTF-8 bytes rather than characters, followed by
        // those bytes; null is written as length 0 with no bytes. Example: "é" writes length 2,
        // then 2 bytes.
        writeInt(bytes.length);
        ensureCapacity(bytes.length);
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
        return this;
    }



    public void ensureCapacity(int additional) {
        int required = position + additional;
        if (required <= buffer.length) return;
        // Grows to at least double: with 64 bytes, position 60 and 100 more needed, required is
        // 160, which beats 128, so the new buffer is 160 bytes.
        int newCap = Math.max(buffer.length * 2, required);
        byte[] nb = new byte[newCap];
        // Only the first position bytes are copied, because nothing past position has been
        // written.
        System.arraycopy(buffer, 0, nb, 0, position);
        buffer = nb;
    }
}
