/*
 * Holds a packet's type number and its payload bytes; the array passed in is kept, not copied.
 */
package com.tapsdk.tapad;

/**
 * A packet of the security module as framed: its type and payload.
 */
public final class RawPacket {
    public final int type;
    public final byte[] payload;

    public RawPacket(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }
}
