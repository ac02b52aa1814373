/*
 * Reads the first 64 bytes of a file, checks the ELF identification bytes, and extracts five
 * fields: word size, byte order, section header table offset, section count and the index of the
 * section-name string table. The endian it reports uses ByteFileReader's constants, so a caller
 * can open a ByteFileReader in the same byte order and seek to the section headers.
 */
package com.dravovik.crashsight.proguard;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The ELF file header fields that the section reader needs.
 */
public final class ElfHeader {
    private long bitness;

    private long endian;

    private long sectionHeaderOffset;

    private long sectionHeaderCount;

    private long stringTableIndex;

    /**
     * Parse the header of the ELF file at path; null when the file is not an ELF file.
     */
    public static ElfHeader parse(String path) {
        // Sized for the 64-bit header; a 32-bit header needs only 52 bytes, which sets the minimum
        // below.
        byte[] bytes = new byte[64];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // A single read may return fewer bytes than asked; fewer than 52 counts as not an ELF
            // file.
            if (file.read(bytes) < 52) {
                return null;
            }
        } catch (Exception e) {
            SdkLog.logException(e);
            return null;
        }
        // e_ident: magic, class (1: 32-bit, 2: 64-bit) and data encoding (1: little, 2: big endian).
        if (bytes[0] != 0x7f || bytes[1] != 'E' || bytes[2] != 'L' || bytes[3] != 'F'
                || (bytes[4] != 1 && bytes[4] != 2) || (bytes[5] != 1 && bytes[5] != 2)) {
            return null;
        }
        ElfHeader header = new ElfHeader();
        // Bytes 4 and 5 were checked above to be 1 or 2, so any value other than 1 here means 2.
        header.bitness = 1 == bytes[4] ? 32L : 64L;
        header.endian = 1 == bytes[5] ? ByteFileReader.LITTLE_ENDIAN : ByteFileReader.BIG_ENDIAN;
        ByteBuffer buffer = ByteBuffer.wrap(bytes)
                .order(1 == bytes[5] ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        if (32L == header.bitness) {
            // 32-bit layout: e_shoff is a 4-byte field at 0x20, masked to stay unsigned; e_shnum
            // and e_shstrndx are 2-byte fields at 0x30 and 0x32, masked so 0xFFFF reads as 65535,
            // not -1.
            header.sectionHeaderOffset = buffer.getInt(0x20) & 0xffffffffL;
            header.sectionHeaderCount = buffer.getShort(0x30) & 0xffff;
            header.stringTableIndex = buffer.getShort(0x32) & 0xffff;
        } else {
            // 64-bit layout: e_shoff is 8 bytes at 0x28 and is taken as a signed long; the count
            // and string table index sit at 0x3c and 0x3e.
            header.sectionHeaderOffset = buffer.getLong(0x28);
            header.sectionHeaderCount = buffer.getShort(0x3c) & 0xffff;
            header.stringTableIndex = buffer.getShort(0x3e) & 0xffff;
        }
        return header;
    }

    public final long getBitness() {
        return this.bitness;
    }

    public final long getEndian() {
        return this.endian;
    }

    public final long getSectionHeaderOffset() {
        return this.sectionHeaderOffset;
    }

    public final long getSectionHeaderCount() {
        return this.sectionHeaderCount;
    }

    public final long getStringTableIndex() {
        return this.stringTableIndex;
    }
}
