/*
 * Renders a protobuf ByteString as text with C-style escapes. Bytes 7 to 13, the double quote, the
 * single quote and the backslash get two-character escapes, and printable ASCII from 32 to 126 is
 * copied as is. Every other byte becomes a backslash followed by three octal digits.
 */
package com.tapsdk.tapad;

import com.google.protobuf.ByteString;

public final class ByteEscaper {
    public static String escapeBytes(ByteString input) {
        // The capacity is only a starting size; escapes make the output longer than the input.
        StringBuilder builder = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); i++) {
            byte b = input.byteAt(i);
            switch (b) {
                case 7:
                    builder.append("\\a");
                    break;
                case 8:
                    builder.append("\\b");
                    break;
                case 9:
                    builder.append("\\t");
                    break;
                case 10:
                    builder.append("\\n");
                    break;
                case 11:
                    builder.append("\\v");
                    break;
                case 12:
                    builder.append("\\f");
                    break;
                case 13:
                    builder.append("\\r");
                    break;
                case 34:
                    builder.append("\\\"");
                    break;
                case 39:
                    builder.append("\\'");
                    break;
                case 92:
                    builder.append("\\\\");
                    break;
                default:
                    // Java bytes are signed, so values 0x80 to 0xFF arrive negative and reach this
                    // octal branch through b < 32.
                    if (b < 32 || b > 126) {
                        builder.append('\\');
                        // Adding 48 turns each digit from 0 to 7 into its ASCII character.
                        // Example: byte 0xFF becomes int -1 after promotion, which gives the
                        // digits 3, 7 and 7, so the text is backslash 377.
                        builder.append((char) ((((b >>> 6) & 3) + 48) & 255));
                        builder.append((char) ((((b >>> 3) & 7) + 48) & 255));
                        builder.append((char) (((b & 7) + 48) & 255));
                    } else {
                        builder.append((char) b);
                    }
                    break;
            }
        }
        return builder.toString();
    }
}
