package com.dravovik.crashsight.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter: the fields a message
 * kept without knowing them, each printed under its field number.
 */
public final class UnknownFieldSetLite {
    private final List<Integer> numbers = new ArrayList<>();

    private final List<Object> values = new ArrayList<>();

    public void storeField(int number, Object value) {
        this.numbers.add(number);
        this.values.add(value);
    }

    void printWithIndent(StringBuilder buf, int indent) {
        for (int i = 0; i < this.numbers.size(); i++) {
            GeneratedMessageLite.printer("printField",
                    new Class<?>[] {StringBuilder.class, int.class, String.class, Object.class},
                    buf, indent, String.valueOf(this.numbers.get(i)), this.values.get(i));
        }
    }
}
