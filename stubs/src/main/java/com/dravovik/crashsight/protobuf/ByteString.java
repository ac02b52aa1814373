package com.dravovik.crashsight.protobuf;

import java.util.Arrays;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter: immutable bytes;
 * {@code EMPTY} is the empty one.
 */
public final class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    final byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteString && Arrays.equals(this.bytes, ((ByteString) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }
}
