package com.dravovik.crashsight.protobuf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the protobuf-lite runtime shaded into the crash reporter (obfuscated names): the base of generated
 * messages, with its unknown fields ({@code a}), extendable messages and extension descriptors ({@code a_2}).
 * A message prints itself with the SDK's TextFormatPrinter, which is built after this module and found by name.
 */
public abstract class GeneratedMessageLite implements MessageLite {
    protected UnknownFieldSetLite a = new UnknownFieldSetLite();

    /** Calls a no-argument method of the message; its failures become unchecked. */
    static Object a(Method method, Object object) {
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

    /** A message that can carry extensions, kept in {@code b}. */
    public abstract static class ExtendableMessage extends GeneratedMessageLite {
        protected FieldSet b = new FieldSet();
    }

    /** An extension's descriptor; {@code e()} is its field number. */
    public static class a_2 {
        private final int number;

        public a_2(int number) {
            this.number = number;
        }

        public int e() {
            return this.number;
        }
    }
}
