/*
 * Reads fields in sequence from one byte array, and position is the shared cursor each call
 * advances. readString decodes one field as UTF-8.
 */
package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;

/**
 * Reads the fields ByteWriter writes: each a 4-byte little-endian length, then that many bytes.
 * A field that runs past the end throws ConfigParseException.
 */
public final class LengthPrefixedReader {
    public final byte[] data;
    public int position;

    public LengthPrefixedReader(byte[] data) {
        this.data = data;
    }

    public byte[] readBytes() {
        if (data.length - position < 4) {
            throw new ConfigParseException("truncated length at " + position);
        }
        // Little-endian: bytes 05 00 00 00 give 5. A top byte of 0x80 or more makes the length
        // negative, which the check below rejects.
        int length = (data[position] & 0xFF) | ((data[position + 1] & 0xFF) << 8)
                | ((data[position + 2] & 0xFF) << 16) | ((data[position + 3] & 0xFF) << 24);
        position += 4;
        // Comparing against the bytes that remain, rather than position plus length, keeps a huge
        // length from overflowing int. A failed check leaves position just after the length bytes.
        if (length < 0 || length > data.length - position) {
            throw new ConfigParseException("field of " + length + " bytes runs past the end");
        }
        byte[] field = new byte[length];
        System.arraycopy(data, position, field, 0, length);
        position += length;
        return field;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }
}
