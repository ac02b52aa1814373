package com.dravovik.crashsight.protobuf;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter: the text format's
 * escaping of strings and bytes, C style, other bytes as three octal digits.
 */
public final class TextFormatEscaper {
    static String escapeText(String text) {
        return escape(text.getBytes(StandardCharsets.UTF_8));
    }

    static String escapeBytes(ByteString bytes) {
        return escape(bytes.bytes);
    }

    private static String escape(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int i = "\u0007\b\f\n\r\t\u000b\\'\"".indexOf(b);
            if (i >= 0) {
                out.append('\\').append("abfnrtv\\'\"".charAt(i));
            } else if (b >= 0x20 && b <= 0x7e) {
                out.append((char) b);
            } else {
                out.append('\\').append((char) ('0' + ((b >>> 6) & 3)))
                        .append((char) ('0' + ((b >>> 3) & 7))).append((char) ('0' + (b & 7)));
            }
        }
        return out.toString();
    }
}
