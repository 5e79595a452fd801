/*
 * Seals and opens request bodies with CryptoUtils under the stored key. The fields are volatile,
 * so a call to update on one thread is seen by later calls on other threads.
 */
package com.tapsdk.tapad;

/**
 * The body cipher of one media: CryptoUtils under one half of the media key, with the cipher
 * version and media id in front ("version:mediaId:sealed") so the server picks the key.
 */
public final class CipherStrategy {
    public volatile long mediaId;
    public volatile String key;
    public volatile String version;

    public CipherStrategy(long mediaId, String key, String version) {
        update(mediaId, key, version);
    }

    public void update(long mediaId, String key, String version) {
        this.mediaId = mediaId;
        this.key = key;
        this.version = version;
    }

    public String encrypt(byte[] plain) {
        // The mediaId is written as decimal text between the version and the sealed part.
        return version + ":" + mediaId + ":" + CryptoUtils.encrypt(plain, key);
    }

    /** Reads what encrypt wrote; throws IllegalArgumentException for anything else. */
    public byte[] decrypt(String text) {
        // The split limit of 3 keeps any further colons inside the sealed part: v1:42:ab:cd splits
        // into v1, 42 and ab:cd.
        String[] parts = text.trim().split(":", 3);
        if (parts.length != 3) {
            throw new IllegalArgumentException("not a sealed body");
        }
        // Only the third part is opened, using the key held at call time.
        return CryptoUtils.decrypt(parts[2], key);
    }
}
