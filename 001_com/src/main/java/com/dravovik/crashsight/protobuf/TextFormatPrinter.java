/*
 * Renders a protobuf lite message as indented text by reflection, for debug output. debugString
 * writes a "# " header and hands the message to printFields, which finds field accessors among the
 * class's declared methods, decides which fields are set and passes each name and value to
 * printField. printField flattens lists and maps into repeated entries, quotes strings and bytes,
 * and recurses into nested messages through printFields with two more spaces of indent, so the two
 * methods call each other once per level of nesting. Extensions and unknown fields follow the
 * regular fields.
 */
package com.dravovik.crashsight.protobuf;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class TextFormatPrinter {

    /**
     * The header has no newline of its own; each field printed after it starts with '\n', so the
     * result is the header line followed by one line per field.
     */
    static String debugString(MessageLite message, String execptionString) {
        StringBuilder buf = new StringBuilder();
        buf.append("# ").append(execptionString);
        printFields(message, buf, 0);
        return buf.toString();
    }

    /**
     * Puts an underscore before each uppercase letter and lowercases it, e.g. "itemIds" becomes
     * "item_ids". Callers lowercase the first letter beforehand, so the result does not start with
     * an underscore.
     */
    private static final String toSnakeCase(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isUpperCase(ch)) {
                out.append("_");
            }
            out.append(Character.toLowerCase(ch));
        }
        return out.toString();
    }

    private static void printFields(MessageLite message, StringBuilder buf, int indent) {
        boolean printable;
        Map<String, Method> getters = new HashMap<>();
        Map<String, Method> methods = new HashMap<>();
        Set<String> sortedMethods = new TreeSet<>();
        // The getters map holds only no-argument methods. The methods map holds every declared
        // method, so that one-argument setters can be found. Both keep one method per name.
        for (Method method : message.getClass().getDeclaredMethods()) {
            methods.put(method.getName(), method);
            if (method.getParameterTypes().length == 0) {
                getters.put(method.getName(), method);
                if (method.getName().startsWith("get")) {
                    sortedMethods.add(method.getName());
                }
            }
        }
        // The TreeSet makes fields come out in alphabetical order of their getter names, not in
        // field-number order.
        for (String fullMethodName : sortedMethods) {
            String baseMethodName = fullMethodName.startsWith("get") ? fullMethodName.substring(3) : fullMethodName;
            // A getter such as getItemsList returning java.util.List is treated as a repeated
            // field: "ItemsList" loses its four-letter suffix and its first capital, giving
            // "items". OrBuilderList accessors are excluded so the same list is not printed twice.
            if (baseMethodName.endsWith("List") && !baseMethodName.endsWith("OrBuilderList") && !baseMethodName.equals("List")) {
                String listName = baseMethodName.substring(0, 1).toLowerCase() + baseMethodName.substring(1, baseMethodName.length() - 4);
                Method getListMethod = getters.get(fullMethodName);
                if (getListMethod != null && getListMethod.getReturnType().equals(List.class)) {
                    printField(buf, indent, toSnakeCase(listName), GeneratedMessageLite.invokeOrDie(getListMethod, message));
                    continue;
                }
            }
            // Map fields work the same way with the three-letter "Map" suffix; only public,
            // non-deprecated getters returning java.util.Map qualify, e.g. getLabelsMap prints as
            // "labels".
            if (baseMethodName.endsWith("Map") && !baseMethodName.equals("Map")) {
                String mapName = baseMethodName.substring(0, 1).toLowerCase() + baseMethodName.substring(1, baseMethodName.length() - 3);
                Method getMapMethod = getters.get(fullMethodName);
                if (getMapMethod != null && getMapMethod.getReturnType().equals(Map.class) && !getMapMethod.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getMapMethod.getModifiers())) {
                    printField(buf, indent, toSnakeCase(mapName), GeneratedMessageLite.invokeOrDie(getMapMethod, message));
                    continue;
                }
            }
            // A singular field needs a matching set method. A name ending in "Bytes" is skipped
            // when the getter without that suffix exists, so getNameBytes is not printed beside
            // getName.
            if (methods.get("set" + baseMethodName) != null && (!baseMethodName.endsWith("Bytes") || !getters.containsKey("get" + baseMethodName.substring(0, baseMethodName.length() - 5)))) {
                String fieldName = baseMethodName.substring(0, 1).toLowerCase() + baseMethodName.substring(1);
                Method getMethod = getters.get("get" + baseMethodName);
                Method hasMethod = getters.get("has" + baseMethodName);
                if (getMethod != null) {
                    Object value = GeneratedMessageLite.invokeOrDie(getMethod, message);
                    // With no has method, a field counts as set only when it differs from its
                    // default: false, 0, 0.0, "", ByteString.EMPTY, the default instance or an
                    // enum with ordinal 0 are left out. Any other value type counts as set.
                    if (hasMethod == null) {
                        if (value instanceof Boolean) {
                            printable = ((Boolean) value).booleanValue();
                        } else if (value instanceof Integer) {
                            printable = ((Integer) value).intValue() != 0;
                        } else if (value instanceof Float) {
                            printable = ((Float) value).floatValue() != 0.0f;
                        } else if (value instanceof Double) {
                            printable = ((Double) value).doubleValue() != 0.0d;
                        } else if (value instanceof String) {
                            printable = !value.equals("");
                        } else if (value instanceof ByteString) {
                            printable = !value.equals(ByteString.EMPTY);
                        } else if (value instanceof MessageLite) {
                            printable = value != ((MessageLite) value).getDefaultInstanceForType();
                        } else {
                            printable = !(value instanceof Enum) || ((Enum) value).ordinal() != 0;
                        }
                    } else {
                        // A has method, when present, decides presence alone, so an explicitly set
                        // default value is still printed.
                        printable = ((Boolean) GeneratedMessageLite.invokeOrDie(hasMethod, message)).booleanValue();
                    }
                    if (printable) {
                        printField(buf, indent, toSnakeCase(fieldName), value);
                    }
                }
            }
        }
        // Extensions come after the regular fields, named by their field number in brackets, e.g.
        // "[100]".
        if (message instanceof GeneratedMessageLite.ExtendableMessage) {
            Iterator iter = ((GeneratedMessageLite.ExtendableMessage) message).extensions.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                printField(buf, indent, "[" + ((GeneratedMessageLite.ExtensionDescriptor) entry.getKey()).getNumber() + "]", entry.getValue());
            }
        }
        // This cast requires the message to be a GeneratedMessageLite.
        UnknownFieldSetLite unknownFields = ((GeneratedMessageLite) message).unknownFields;
        if (unknownFields != null) {
            unknownFields.printWithIndent(buf, indent);
        }
    }

    /**
     * For value 5 named "count" at indent 2 this appends "\n  count: 5"; a nested message "child"
     * holding it at indent 0 appends "\nchild {\n  count: 5\n}".
     */
    static final void printField(StringBuilder buf, int indent, String name, Object value) {
        // Each list element is printed under the same name, one line per element.
        if (value instanceof List) {
            for (Object obj : (List) value) {
                printField(buf, indent, name, obj);
            }
            return;
        }
        // Each map entry becomes its own block with a "key" and a "value" field, two spaces
        // deeper.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                printField(buf, indent, name, entry);
            }
            return;
        }
        buf.append('\n');
        for (int i = 0; i < indent; i++) {
            buf.append(' ');
        }
        buf.append(name);
        if (value instanceof String) {
            buf.append(": \"").append(TextFormatEscaper.escapeText((String) value)).append('\"');
        } else if (value instanceof ByteString) {
            buf.append(": \"").append(TextFormatEscaper.escapeBytes((ByteString) value)).append('\"');
        } else if (value instanceof GeneratedMessageLite) {
            buf.append(" {");
            printFields((GeneratedMessageLite) value, buf, indent + 2);
            buf.append("\n");
            for (int i = 0; i < indent; i++) {
                buf.append(' ');
            }
            buf.append("}");
        } else if (value instanceof Map.Entry) {
            buf.append(" {");
            Map.Entry<?, ?> entry = (Map.Entry) value;
            printField(buf, indent + 2, "key", entry.getKey());
            printField(buf, indent + 2, "value", entry.getValue());
            buf.append("\n");
            for (int i = 0; i < indent; i++) {
                buf.append(' ');
            }
            buf.append("}");
        } else {
            buf.append(": ").append(value.toString());
        }
    }
}
