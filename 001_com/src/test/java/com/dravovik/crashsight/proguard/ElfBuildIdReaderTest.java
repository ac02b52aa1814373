/*
 * Checks ElfBuildIdReader.readBuildId against real binaries that gcc links from one generated C
 * source, each time with a different --build-id style. readelf reports the expected note or
 * section layout for each binary, and each test compares the reader's hex string with it. With an
 * md5 or sha1 id, including a 32-bit copy made by objcopy, the reader must return the last 16
 * bytes of the GNU note. Without an id it must return the first 4096 bytes of .text XOR-folded
 * into 16. Text files, missing files and truncated ELF files must give null. The tests need gcc,
 * readelf and objcopy runnable by name.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds ELF files with gcc and checks the reader against what binutils say of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ElfBuildIdReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Merges stderr into stdout, so when a tool exits with a nonzero code its whole output becomes
     * the assertion message.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /**
     * Returns group 1 of the first match. When nothing matches, the test fails and shows the
     * searched text.
     */
    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    /** An executable whose .text is larger than 4 KB, linked with the given --build-id style. */
    private String gcc(String buildId) throws Exception {
        // The source is written once per test folder and reused. Each style links to its own file
        // named after the style, so the md5, sha1 and none binaries sit side by side.
        File source = new File(tmp.getRoot(), "big.c");
        if (!source.exists()) {
            StringBuilder code = new StringBuilder("int f(int x) {\n");
            // 600 multiply-add lines compiled at -O0 push .text past 4096 bytes, which the no-id
            // test asserts before it folds the first 4096.
            for (int i = 0; i < 600; i++) {
                code.append("    x = x * ").append(i + 3).append(" + ").append(i).append(";\n");
            }
            Files.writeString(source.toPath(), code.append("    return x;\n}\nint main(void) { return f(1); }\n"));
        }
        String elf = new File(tmp.getRoot(), buildId).getPath();
        run("gcc", "-O0", "-Wl,--build-id=" + buildId, source.getPath(), "-o", elf);
        return elf;
    }

    @Test
    public void readsTheLast16BytesOfTheGnuBuildIdNote() throws Exception {
        // md5 ids are 16 bytes; of the 20 bytes of a sha1 id the last 16 are kept
        for (String style : new String[] {"md5", "sha1"}) {
            String elf = gcc(style);
            String id = find("Build ID: ([0-9a-f]+)", run("readelf", "-n", elf));
            // A sha1 id is 40 hex digits, so substring(length - 32) keeps the last 32 digits, that
            // is 16 bytes. An md5 id is already 32 digits and is kept whole.
            assertEquals(style, id.substring(id.length() - 32), ElfBuildIdReader.readBuildId(elf));
        }
        // the same file as 32-bit ELF
        String elf32 = new File(tmp.getRoot(), "md5-32").getPath();
        // objcopy rewrites the md5 binary as little-endian 32-bit ELF. Its id is 16 bytes, so the
        // full readelf value is expected.
        run("objcopy", "-O", "elf32-little", gcc("md5"), elf32);
        assertEquals(find("Build ID: ([0-9a-f]+)", run("readelf", "-n", elf32)), ElfBuildIdReader.readBuildId(elf32));
    }

    @Test
    public void withoutBuildIdFoldsTheFirst4KOfText() throws Exception {
        String elf = gcc("none");
        // In readelf -S -W output, the row from .text splits into name, type, address, offset and
        // size, so columns 3 and 4 are the file offset and the size, both in hex.
        String text = find("(\\.text .*)", run("readelf", "-S", "-W", elf));
        String[] columns = text.trim().split("\\s+");
        int offset = Integer.parseInt(columns[3], 16);
        assertTrue(text, Integer.parseInt(columns[4], 16) > 4096);
        byte[] bytes = Files.readAllBytes(new File(elf).toPath());
        byte[] fold = new byte[16];
        // Byte i lands in slot i % 16, so bytes 0, 16, 32 and so on of .text are XORed into the
        // first byte of the expected id.
        for (int i = 0; i < 4096; i++) {
            fold[i % 16] ^= bytes[offset + i];
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : fold) {
            // Masking with 0xff gives two lowercase hex digits for each byte, even for negative
            // bytes, which is the format the reader must match.
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), ElfBuildIdReader.readBuildId(elf));
    }

    @Test
    public void notElfGivesNull() throws Exception {
        File file = tmp.newFile("notes.txt");
        Files.writeString(file.toPath(), "not an ELF file, just some text that is long enough for a header\n");
        assertNull(ElfBuildIdReader.readBuildId(file.getPath()));
        assertNull(ElfBuildIdReader.readBuildId(new File(tmp.getRoot(), "missing").getPath()));
        // an ELF file cut off inside its section header table
        String elf = gcc("md5");
        // readelf -h prints the section header offset in decimal. Truncating the file to 100 bytes
        // past it leaves the section header table incomplete.
        long shoff = Long.decode(find("Start of section headers:\\s+(\\d+)", run("readelf", "-h", elf)));
        try (java.io.RandomAccessFile cut = new java.io.RandomAccessFile(elf, "rw")) {
            cut.setLength(shoff + 100);
        }
        assertNull(ElfBuildIdReader.readBuildId(elf));
    }
}
