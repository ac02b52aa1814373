package com.dravovik.crashsight.protobuf;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter: the extensions set on
 * a message, in the order of their field numbers.
 */
public final class FieldSet {
    private final TreeMap<GeneratedMessageLite.ExtensionDescriptor, Object> fields =
            new TreeMap<>(Comparator.comparingInt(GeneratedMessageLite.ExtensionDescriptor::getNumber));

    public void setField(GeneratedMessageLite.ExtensionDescriptor descriptor, Object value) {
        this.fields.put(descriptor, value);
    }

    /** The extensions as Map.Entry of descriptor and value. */
    public Iterator<Map.Entry<GeneratedMessageLite.ExtensionDescriptor, Object>> iterator() {
        return this.fields.entrySet().iterator();
    }
}
