/*
 * Reads an ELF section header table and returns a map from each section's name to an ElfSection
 * holding its file offset and size. readSections opens a ByteFileReader with the given endian and
 * skips to the table. It reads sectionCount headers through readSectionHeader, then resolves their
 * names through a StringTable built from the header at stringTableIndex. The bitness given to the
 * constructor picks 32- or 64-bit field widths, and the shared reader field is closed before
 * readSections returns.
 */
package com.dravovik.crashsight.proguard;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public final class ElfSectionReader {
    /**
     * The ELF file path.
     */
    private String path;

    /**
     * The ELF file reader for reading section headers
     */
    private ByteFileReader reader = null;

    /**
     * The ELF file bitness(32- or 64-bits)
     */
    private long bitness;

    /**
     * The ELF file endian
     */
    private long endian;

    /**
     * This ELF section header
     */
    public static final class SectionHeader {

        /**
         * Defaults kept until readSectionHeader sets them: -1 for the name offset, address and
         * file offset, and 0 for size, alignment and entry size.
         */
        private long nameOffset = -1L;

        private long address = -1L;

        private long offset = -1L;

        private long size = 0L;

        private long alignment = 0L;

        private long entrySize = 0L;

        public final long getNameOffset() {
            return this.nameOffset;
        }

        public final void setNameOffset(long nameOffset) {
            this.nameOffset = nameOffset;
        }

        public final long getAddress() {
            return this.address;
        }

        public final void setOffset(long offset) {
            this.offset = offset;
        }

        public final long getOffset() {
            return this.offset;
        }

        public final void setAddress(long address) {
            this.address = address;
        }

        public final long getSize() {
            return this.size;
        }

        public final void setSize(long size) {
            this.size = size;
        }

        public final long getAlignment() {
            return this.alignment;
        }

        public final void setAlignment(long alignment) {
            this.alignment = alignment;
        }

        public final long getEntrySize() {
            return this.entrySize;
        }

        public final void setEntrySize(long entrySize) {
            this.entrySize = entrySize;
        }
    }

    public ElfSectionReader(String path, long bitness, long endian) {
        this.path = path;
        this.bitness = bitness;
        this.endian = endian;
    }

    /**
     * Open the file reader
     */
    private boolean openReader() {
        // Any reader left from an earlier call is closed first. The field is cleared only when
        // close reports success, and the new reader then replaces it either way.
        if (null != this.reader) {
            if (null != this.reader && this.reader.close()) {
                this.reader = null;
            }
        }

        try {
            // The endian is passed on so that multi-byte header fields are read in the file's byte
            // order.
            this.reader = new ByteFileReader(this.path, this.endian);
        } catch (Exception e) {
            SdkLog.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Read one ELF section header from current offset.
     */
    private SectionHeader readSectionHeader() {
        SectionHeader header = new SectionHeader();
        try {
            // Fields are read in ELF section header order: name, type, flags, address, offset,
            // size, link, info, alignment, entry size. Type, flags, link and info are read only to
            // move past them. A 32-bit header spans 10 × 4 = 40 bytes and a 64-bit one
            // 4+4+8+8+8+8+4+4+8+8 = 64 bytes, so repeated calls walk the table without seeking.
            header.setNameOffset(this.reader.readInt32());
            this.reader.readInt32();
            // Bitness must be exactly 32 or 64; any other value returns null, and readSections
            // then drops the whole table.
            if (32L == this.bitness) {
                this.reader.readInt32();
                header.setAddress(this.reader.readInt32());
                header.setOffset(this.reader.readInt32());
                header.setSize(this.reader.readInt32());
            } else if (64L == this.bitness) {
                this.reader.readInt64();
                header.setAddress(this.reader.readInt64());
                header.setOffset(this.reader.readInt64());
                header.setSize(this.reader.readInt64());
            } else {
                SdkLog.error("File format error");
                return null;
            }
            this.reader.readInt32();
            this.reader.readInt32();
            if (32L == this.bitness) {
                header.setAlignment(this.reader.readInt32());
                header.setEntrySize(this.reader.readInt32());
            } else {
                if (64L == this.bitness) {
                    header.setAlignment(this.reader.readInt64());
                    header.setEntrySize(this.reader.readInt64());
                } else {
                    SdkLog.error("File format error");
                    return null;
                }
            }
            return header;
        } catch (IOException exp) {
            SdkLog.logException(exp);
            return null;
        }
    }

    /**
     * Read the ELF section infomation
     */
    public final HashMap<String, ElfSection> readSections(
            long offset, long sectionCount, long stringTableIndex
    ) {
        // Every failure path closes the reader and returns null instead of a partial map.
        if (!openReader()) {
            if (null != this.reader && this.reader.close()) {
                this.reader = null;
            }
            return null;
        }

        // Move to section header offset
        if (!this.reader.skip(offset)) {
            if (null != this.reader && this.reader.close()) {
                this.reader = null;
            }
            return null;
        }

        // Read all section headers
        Vector<SectionHeader> headers = new Vector<SectionHeader>();
        // Headers are read back to back from the table offset, and the first one that fails ends
        // the read.
        for (int i = 0; i < sectionCount; ++i) {
            SectionHeader header = readSectionHeader();
            if (null == header) {
                if (null != this.reader && this.reader.close()) {
                    this.reader = null;
                }
                return null;
            }
            headers.add(header);
        }

        // Read string table for section table
        SectionHeader stHeader = headers.get((int) stringTableIndex);
        // The header at stringTableIndex locates the section-name strings. Its offset and size
        // bound the region that StringTable maps and the name offsets it accepts.
        StringTable stTable = new StringTable(this.path, stHeader.getOffset(), stHeader.getSize());

        HashMap<String, ElfSection> sections = new HashMap<String, ElfSection>();
        // When two sections share a name, the later one replaces the earlier in the map. A name
        // that can't be read is stored under a null key.
        for (SectionHeader header : headers) {
            String name = stTable.readString(header.getNameOffset());
            ElfSection section = new ElfSection();
            header.getAddress();
            section.setOffset(header.getOffset());
            section.setSize(header.getSize());
            header.getEntrySize();
            header.getAlignment();
            sections.put(name, section);
        }

        // Release the mapped string table
        if (null != stTable.buffer) {
            stTable.buffer = null;
        }

        // On success the reader is closed just as on the failure paths.
        if (null != this.reader && this.reader.close()) {
            this.reader = null;
        }
        return sections;
    }
}
