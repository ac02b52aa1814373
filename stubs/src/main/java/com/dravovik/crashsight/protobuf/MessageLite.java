package com.dravovik.crashsight.protobuf;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter: a message.
 */
public interface MessageLite {
    MessageLite getDefaultInstanceForType();
}
