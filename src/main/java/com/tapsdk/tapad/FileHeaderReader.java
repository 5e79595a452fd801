/*
 * Validates an 88-byte little-endian header at the start of a file and returns its 64-bit content
 * length. It returns -1 when the file is missing, too short or unreadable, or fails any check. The
 * checks run in order: the four magic bytes, two 16-bit fields that must equal 1, and a 32-bit
 * payload length at offset 76 that must match the file size minus 80.
 */
package com.tapsdk.tapad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileHeaderReader {

    private static final int HEADER_SIZE = 88;
    private static final byte[] MAGIC = new byte[]{'D', 'R', 'C', 'H'};

    public static long readPayloadLength(File file) {
        if (!file.isFile() || file.length() < HEADER_SIZE) {
            return -1;
        }
        byte[] header = new byte[HEADER_SIZE];
        try (FileInputStream input = new FileInputStream(file)) {
            int offset = 0;
            // read may return fewer bytes than requested, so the loop continues until all 88 bytes
            // are in; a negative result means the file ended early.
            while (offset < HEADER_SIZE) {
                int read = input.read(header, offset, HEADER_SIZE - offset);
                if (read < 0) {
                    return -1;
                }
                offset += read;
            }
        } catch (IOException e) {
            return -1;
        }
        // 校验头部
        if (header[0] != MAGIC[0] || header[1] != MAGIC[1] || header[2] != MAGIC[2] || header[3] != MAGIC[3]) {
            return -1;
        }
        // 校验第 4-5 字节的值为 1
        if (((header[4] & 0xFF) | ((header[5] & 0xFF) << 8)) != 1) {
            return -1;
        }
        // 校验第 6-7 字节的值为 1
        if (((header[6] & 0xFF) | ((header[7] & 0xFF) << 8)) != 1) {
            return -1;
        }
        // 读 payload_len
        long payloadLen = (header[76] & 0xFFL)
                | ((header[77] & 0xFFL) << 8)
                | ((header[78] & 0xFFL) << 16)
                | ((header[79] & 0xFFL) << 24);
        // 校验总长：payload_len 必须等于文件长度减去 80 字节
        if (payloadLen != file.length() - 80L) {
            return -1;
        }
        // 读 content_len
        long contentLen = (header[80] & 0xFFL)
                | ((header[81] & 0xFFL) << 8)
                | ((header[82] & 0xFFL) << 16)
                | ((header[83] & 0xFFL) << 24)
                | ((header[84] & 0xFFL) << 32)
                | ((header[85] & 0xFFL) << 40)
                | ((header[86] & 0xFFL) << 48)
                | ((header[87] & 0xFFL) << 56);
        // A stored value whose highest bit is set becomes a negative long, so it yields -1, as
        // does zero.
        return contentLen > 0 ? contentLen : -1;
    }
}
