package com.dravovik.crashsight.proguard;

/**
 * One ELF section: where it starts in the file and how many bytes it holds.
 */
public final class ElfSection {
    private long offset = -1L;

    private long size = 0L;

    public final long getOffset() {
        return this.offset;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }
}
