/*
 * Reads zero-terminated strings from a region of a file given by offset and size. The region is
 * mapped through FileMapper on first use and the mapping is reused afterwards. Offsets given to
 * readString are relative to the start of the region.
 */
package com.dravovik.crashsight.proguard;

import java.nio.MappedByteBuffer;

public final class StringTable {
    private String path;
    private long offset;
    private long size;
    MappedByteBuffer buffer = null;

    public StringTable(String path, long offset, long size) {
        this.path = path;
        this.offset = offset;
        this.size = size;
    }

    public final String readString(long offset) {

        // An offset outside [0, size) returns null without mapping anything.
        if (offset < 0L || offset >= this.size) {
            return null;
        }

        if (null == this.buffer) {
            // A region at file offset 0 or of size 0 is never mapped, and readString then returns
            // null.
            if (((0L != this.offset && 0L != this.size) &&
                    (null != this.buffer || ((this.buffer = FileMapper.map(this.path, this.offset, this.size)) != null))
            ) == false) {
                return null;
            }
        }

        // Read the null-terminated string
        StringBuffer builder = new StringBuffer();
        int pos = 0;
        for (;; ++pos) {
            byte ch = this.buffer.get((int) (offset + pos));
            if (0 == ch) {
                break;
            }
            // Each byte is cast straight to a char, with no charset decoding.
            builder.append((char) ch);
        }
        return builder.toString();
    }
}
