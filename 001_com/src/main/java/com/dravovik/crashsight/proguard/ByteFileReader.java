package com.dravovik.crashsight.proguard;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file forward from its start: bytes and 32- or 64-bit integers in the file's endian.
 */
public final class ByteFileReader {
    /** The endian values, as the ELF header's data encoding byte gives them. */
    public static final long LITTLE_ENDIAN = 1L;

    public static final long BIG_ENDIAN = 2L;

    private final RandomAccessFile file;

    private final long endian;

    public ByteFileReader(String path) throws IOException {
        this(path, LITTLE_ENDIAN);
    }

    public ByteFileReader(String path, long endian) throws IOException {
        this.file = new RandomAccessFile(path, "r");
        this.endian = endian;
    }

    /**
     * Move count bytes forward; false when that passes the end of the file.
     */
    public boolean skip(long count) {
        try {
            long position = this.file.getFilePointer() + count;
            if (count < 0L || position > this.file.length()) {
                return false;
            }
            this.file.seek(position);
            return true;
        } catch (IOException e) {
            SdkLog.logException(e);
            return false;
        }
    }

    public byte readByte() throws IOException {
        return this.file.readByte();
    }

    /**
     * An unsigned 32-bit value.
     */
    public long readInt32() throws IOException {
        int value = this.file.readInt();
        return (BIG_ENDIAN == this.endian ? value : Integer.reverseBytes(value)) & 0xffffffffL;
    }

    public long readInt64() throws IOException {
        long value = this.file.readLong();
        return BIG_ENDIAN == this.endian ? value : Long.reverseBytes(value);
    }

    /**
     * Fill buffer; false when the file ends first.
     */
    public boolean readBytes(byte[] buffer) {
        try {
            this.file.readFully(buffer);
            return true;
        } catch (IOException e) {
            SdkLog.logException(e);
            return false;
        }
    }

    public boolean close() {
        try {
            this.file.close();
            return true;
        } catch (IOException e) {
            SdkLog.logException(e);
            return false;
        }
    }
}
