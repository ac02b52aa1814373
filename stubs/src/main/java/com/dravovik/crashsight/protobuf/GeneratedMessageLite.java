package com.dravovik.crashsight.protobuf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter: the base of generated
 * messages, with its unknown fields, extendable messages and extension descriptors.
 * A message prints itself with the SDK's TextFormatPrinter, which is built after this module and found by name.
 */
public abstract class GeneratedMessageLite implements MessageLite {
    protected UnknownFieldSetLite unknownFields = new UnknownFieldSetLite();

    /** Calls a no-argument method of the message; its failures become unchecked. */
    static Object invokeOrDie(Method method, Object object) {
        return invoke(method, object);
    }

    private static Object invoke(Method method, Object object, Object... args) {
        try {
            return method.invoke(object, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("cannot call " + method.getName() + " of the message", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(method.getName() + " of the message threw", cause);
        }
    }

    @Override
    public String toString() {
        return (String) printer("debugString", new Class<?>[] {MessageLite.class, String.class}, this, super.toString());
    }

    /** Calls a static method of TextFormatPrinter, which shares this package in the SDK's sources. */
    static Object printer(String name, Class<?>[] types, Object... args) {
        try {
            Class<?> printer = Class.forName(GeneratedMessageLite.class.getPackage().getName() + ".TextFormatPrinter",
                    true, GeneratedMessageLite.class.getClassLoader());
            return invoke(printer.getDeclaredMethod(name, types), null, args);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message that can carry extensions, kept in {@code extensions}. */
    public abstract static class ExtendableMessage extends GeneratedMessageLite {
        protected FieldSet extensions = new FieldSet();
    }

    /** An extension's descriptor; {@code getNumber()} is its field number. */
    public static class ExtensionDescriptor {
        private final int number;

        public ExtensionDescriptor(int number) {
            this.number = number;
        }

        public int getNumber() {
            return this.number;
        }
    }
}
