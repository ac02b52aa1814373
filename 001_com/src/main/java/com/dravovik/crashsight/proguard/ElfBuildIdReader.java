package com.dravovik.crashsight.proguard;

import java.util.HashMap;

public final class ElfBuildIdReader {
    private long bitness = 0L;

    // ELF file endian
    private long endian = 0L;

    // The result UUID of the ELF file
    private String buildId = null;

    // The ELF file path.
    private String path;

    // The ELF section table
    private HashMap<String, ElfSection> sections = null;

    /**
     * Private constructor
     */
    private ElfBuildIdReader(String path) {
        this.path = path;
    }

    /**
     * Parse the ELF file, extract the UUID of the file.
     */
    public static String readBuildId(String path) {
        // parse elf header
        ElfBuildIdReader elf = new ElfBuildIdReader(path);
        // On a null header the reader logs an error and returns null before the sections are read,
        // so bitness and endian are never used unset.
        ElfHeader elfHeader = ElfHeader.parse(elf.path);
        if (null != elfHeader) {
            elf.bitness = elfHeader.getBitness();
            elf.endian = elfHeader.getEndian();
        }
        if (null == elfHeader) {
            SdkLog.error("Failed to parse elf header");
            return null;
        }

        // read sections
        elf.sections = (new ElfSectionReader(elf.path, elf.bitness, elf.endian)).readSections(
                elfHeader.getSectionHeaderOffset(), elfHeader.getSectionHeaderCount(),
                elfHeader.getStringTableIndex());
        if (null == elf.sections) {
            SdkLog.error("Failed to parse section table");
            return null;
        }

        // extract UUID
        boolean result = elf.extractBuildId();
        if (!result) {
            SdkLog.error("Failed to parse UUID of ELF file");
        }

        // buildId is set only after a successful extraction, so any failure returns null.
        return elf.buildId;
    }

    /**
     * Extract ELF file UUID information
     */
    private boolean extractBuildId() {
        if (null == this.sections) {
            return false;
        }

        ByteFileReader reader = null;
        try {
            reader = new ByteFileReader(this.path);
            byte[] bld = new byte[16];

            // Find .note.gnu.build-id section.
            ElfSection buildIdSec = this.sections.get(".note.gnu.build-id");
            if (null == buildIdSec) {
                // Try to find the .text section
                ElfSection textSec = this.sections.get(".text");
                if (null == textSec) {
                    return false;
                }

                // Read up to 4K bytes.
                long length = 4 * 1024L;
                // Sections of 4096 bytes or less are read in full. Larger sections are cut off at
                // their first 4096 bytes.
                if (textSec.getSize() <= 4 * 1024) {
                    length = textSec.getSize();
                }

                // Enumerate these 4K bytes for extract build id
                int blen = bld.length;
                reader.skip(textSec.getOffset());
                // Each pass XORs 16 bytes into bld. For example, 4096 bytes fold into the 16-byte
                // result over 256 passes.
                for (int i = 0; i < length; i += blen) {
                    for (int j = 0; j < blen; ++j) {
                        bld[j] ^= reader.readByte();
                    }
                }
            } else {
                reader.skip(buildIdSec.getOffset());
                // A note header holds namesz, descsz and type, each 4 bytes and in that order.
                // Type 3 is the GNU build-id note type.
                long name_sz = reader.readInt32();
                long desc_sz = reader.readInt32();
                if (3L != reader.readInt32()) {
                    SdkLog.warn("GNU note type is not GNU_NOTE_TYPE_BUILD_ID(3).");
                    return false;
                }

                // Skip the padded name.
                reader.skip((name_sz + 3L) & ~3L);

                // skip bytes.
                if (desc_sz > (long) bld.length) {
                    // When the descriptor is longer than 16 bytes, only its last 16 bytes are
                    // kept. For example, a 20-byte id skips 4 bytes and reads 16.
                    reader.skip(desc_sz - 16L);
                }

                // Read GnuBuildId from the note section.
                if (!reader.readBytes(bld)) {
                    return false;
                }
            }

            // To hex string
            StringBuilder buf = new StringBuilder();
            // Each byte becomes two lowercase hex digits, with a leading zero where needed (0x0a
            // gives "0a"). The id is therefore always 32 characters.
            for (int i = 0; i < 16; ++i) {
                byte b = bld[i];
                int k = b & 0xff;
                if (k < 16) {
                    buf.append('0');
                }
                buf.append(Integer.toHexString(k));
            }
            this.buildId = buf.toString();

            return true;
        } catch (Exception e) {
            SdkLog.error(e.getMessage());
        } finally {
            // Closing the reader here covers every return path, including the early returns and
            // exceptions.
            if (null != reader) {
                reader.close();
            }
        }
        return false;
    }
}
