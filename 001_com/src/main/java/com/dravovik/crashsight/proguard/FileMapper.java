package com.dravovik.crashsight.proguard;

import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Maps a part of a file into memory, read-only.
 */
public final class FileMapper {
    /**
     * The size bytes of the file at path from offset on; null on failure.
     */
    public static MappedByteBuffer map(String path, long offset, long size) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The mapping stays valid after the file is closed.
            return file.getChannel().map(FileChannel.MapMode.READ_ONLY, offset, size);
        } catch (Exception e) {
            SdkLog.logException(e);
            return null;
        }
    }
}
