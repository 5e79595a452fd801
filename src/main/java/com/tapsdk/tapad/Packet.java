/*
 * Decodes a framed message into a Packet holding one byte array and five strings. The frame is an
 * 8-byte little-endian header (type, then payload length) followed by the payload. Only type 0
 * with a non-empty payload is decoded, and any framing or field-reading failure yields null
 * instead of an exception.
 */
package com.tapsdk.tapad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Packet {
    public byte[] data;
    public String stringField1;
    public String stringField2;
    public String stringField3;
    public String stringField4;
    public String stringField5;

    public static Packet parse(byte[] rawData) {
        RawPacket packet = parsePacket(rawData);
        if (packet == null || packet.type != 0) return null;
        byte[] payload = packet.payload;
        if (payload.length == 0) return null;

        try {
            LengthPrefixedReader r = new LengthPrefixedReader(payload);
            Packet result = new Packet();
            // 跳过首个字段
            r.readString();
            result.data = r.readBytes();
            result.stringField1 = r.readString();
            result.stringField2 = r.readString();
            result.stringField3 = r.readString();
            result.stringField4 = r.readString();
            result.stringField5 = r.readString();
            return result;
        } catch (ConfigParseException ignored) {
            return null;
        }
    }

    private static RawPacket parsePacket(byte[] bytes) {
        if (bytes.length < 8) return null;
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int type = buffer.getInt();
        int payloadLen = buffer.getInt();
        // Rejects lengths larger than the bytes left: a 12-byte input declaring 10 payload bytes
        // has only 4 remaining and yields null. Trailing bytes beyond the payload are ignored.
        if (payloadLen < 0 || payloadLen > buffer.remaining()) return null;
        byte[] payload = new byte[payloadLen];
        buffer.get(payload);
        return new RawPacket(type, payload);
    }
}
