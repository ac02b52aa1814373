package com.dravovik.crashsight.protobuf;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter (obfuscated names): the extensions set on
 * a message, in the order of their field numbers.
 */
public final class FieldSet {
    private final TreeMap<GeneratedMessageLite.a_2, Object> fields =
            new TreeMap<>(Comparator.comparingInt(GeneratedMessageLite.a_2::e));

    public void setField(GeneratedMessageLite.a_2 descriptor, Object value) {
        this.fields.put(descriptor, value);
    }

    /** The extensions as Map.Entry of descriptor and value. */
    public Iterator<Map.Entry<GeneratedMessageLite.a_2, Object>> P() {
        return this.fields.entrySet().iterator();
    }
}
