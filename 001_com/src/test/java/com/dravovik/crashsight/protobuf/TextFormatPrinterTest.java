/*
 * Checks the text dump that toString gives for a lite message, using Sample, a hand-written class
 * shaped like generated protobuf-lite code. The expected string starts with a "# class@hash"
 * header. It then lists the plain fields in alphabetical order, then extensions as [number], then
 * unknown fields by number. Nested messages and map entries are indented two spaces inside braces,
 * and strings and bytes are quoted with C-style escapes.
 */
package com.dravovik.crashsight.protobuf;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TextFormatPrinterTest {
    enum Kind { NONE, SECOND }

    /** A message as protobuf-lite generates them: getters, setters, has-methods for optional fields. */
    static final class Sample extends GeneratedMessageLite.ExtendableMessage {
        /**
         * The shared default instance. It is returned by getDefaultInstanceForType and by getChild
         * when no child was set.
         */
        static final Sample DEFAULT = new Sample();
        private String name = "";
        private int count;
        /**
         * Only setCount sets hasCount. The test sets count to 0, its default value, and still
         * expects "count: 0" in the dump.
         */
        private boolean hasCount;
        private boolean done;
        private Kind kind = Kind.NONE;
        private ByteString data = ByteString.EMPTY;
        private Sample child;
        private final List<String> tags = new ArrayList<>();
        private final Map<String, Integer> labels = new LinkedHashMap<>();

        @Override
        public MessageLite getDefaultInstanceForType() {
            return DEFAULT;
        }

        public String getName() { return name; }
        public void setName(String value) { name = value; }
        /**
         * The Bytes getter and setter pair works on the same name field, and the expected dump
         * holds name only once, with no separate bytes entry.
         */
        public ByteString getNameBytes() { return new ByteString(name.getBytes(StandardCharsets.UTF_8)); }
        public void setNameBytes(ByteString value) { name = new String(value.bytes, StandardCharsets.UTF_8); }
        public int getCount() { return count; }
        public boolean hasCount() { return hasCount; }
        public void setCount(int value) { count = value; hasCount = true; }
        public boolean getDone() { return done; }
        public void setDone(boolean value) { done = value; }
        public Kind getKind() { return kind; }
        public void setKind(Kind value) { kind = value; }
        public ByteString getData() { return data; }
        public void setData(ByteString value) { data = value; }
        public Sample getChild() { return child == null ? DEFAULT : child; }
        public void setChild(Sample value) { child = value; }
        public List<String> getTagsList() { return tags; }
        public Map<String, Integer> getLabelsMap() { return labels; }
    }

    @Test
    public void toStringDumpsEveryKindOfField() {
        Sample child = new Sample();
        child.setName("c");
        Sample message = new Sample();
        // é is two UTF-8 bytes, C3 and A9, and the expected dump writes them as octal \303\251,
        // beside the escaped quotes and newline.
        message.setName("a \"b\"\n\u00e9");
        message.setCount(0);
        message.setDone(true);
        message.setKind(Kind.SECOND);
        // The expected dump writes these bytes as \000, A, \t and \377: octal for 0 and 0xff, and
        // a named escape for the tab.
        message.setData(new ByteString(new byte[] {0, 'A', '\t', (byte) 0xff}));
        message.setChild(child);
        message.getTagsList().add("x");
        message.getTagsList().add("y");
        message.getLabelsMap().put("k", 1);
        // Extension number 100 with value 7 is expected as "[100]: 7" after all plain fields.
        message.extensions.setField(new GeneratedMessageLite.ExtensionDescriptor(100), 7L);
        // An unknown length-delimited field 9 is expected last, as 9: "raw".
        message.unknownFields.storeField(9, new ByteString("raw".getBytes(StandardCharsets.UTF_8)));

        assertEquals("# " + message.getClass().getName() + "@" + Integer.toHexString(message.hashCode())
                + "\nchild {\n  name: \"c\"\n}"
                + "\ncount: 0"
                + "\ndata: \"\\000A\\t\\377\""
                + "\ndone: true"
                + "\nkind: SECOND"
                + "\nlabels {\n  key: \"k\"\n  value: 1\n}"
                + "\nname: \"a \\\"b\\\"\\n\\303\\251\""
                + "\ntags: \"x\"\ntags: \"y\""
                + "\n[100]: 7"
                + "\n9: \"raw\"", message.toString());
    }
}
