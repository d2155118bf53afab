package selrovo;

import java.util.Map;

/**
 * Provides utility methods for parsing, converting, and remapping JVM
 * type descriptors (field and method descriptors).
 */
public class TypeDescriptors {

    /**
     * Converts a Java source class name to a JVM-internal class name by
     * replacing dots with forward slashes.
     *
     * @param name the external class name (e.g. "java.lang.String")
     * @return the internal class name (e.g. "java/lang/String")
     */
    public static String toInternalName(String name) {
        return name.replace('.', '/');
    }

    /**
     * Converts a JVM-internal class name to a Java source class name by
     * replacing forward slashes with dots.
     *
     * @param name the internal class name (e.g. "java/lang/String")
     * @return the external class name (e.g. "java.lang.String")
     */
    public static String toExternalName(String name) {
        return name.replace('/', '.');
    }

    /**
     * Returns the descriptor of an array type, or the internal name of any
     * other {@link CharClass}.
     *
     * @param type the type to describe
     * @return the descriptor or internal name
     */
    public static String descriptorOf(CharClass type) {
        return type.isArray() ? getDescriptor(type) : toInternalName(type.getName());
    }

    /**
     * Extracts the Java source-level class name from a JVM type descriptor.
     *
     * @param desc the type descriptor (field descriptor)
     * @return the Java source name
     */
    public static String getClassName(String desc) {
        int dimensions = 0;
        int pos = 0;
        char c;
        for (c = desc.charAt(pos); c == '['; c = desc.charAt(pos)) {
            ++dimensions;
            ++pos;
        }
        String name;
        if (c == 'L') {
            int end = desc.indexOf(';', pos++);
            name = desc.substring(pos, end).replace('/', '.');
            pos = end;
        } else if (c == 'V') {
            name = decryptString(-25389, -15852);
        } else if (c == 'I') {
            name = decryptString(-25385, 16854);
        } else if (c == 'B') {
            name = decryptString(-25391, 32456);
        } else if (c == 'J') {
            name = decryptString(-25398, 18656);
        } else if (c == 'D') {
            name = decryptString(-25377, -20837);
        } else if (c == 'F') {
            name = decryptString(-25384, -18076);
        } else if (c == 'C') {
            name = decryptString(-25392, -4676);
        } else if (c == 'S') {
            name = decryptString(-25395, 2882);
        } else if (c == 'Z') {
            name = decryptString(-25397, 852);
        } else {
            throw new RuntimeException(decryptString(-25403, -29407) + desc);
        }
        if (pos + 1 != desc.length()) {
            throw new RuntimeException(decryptString(-25379, 26613) + desc);
        }
        if (dimensions == 0) {
            return name;
        } else {
            StringBuffer buffer = new StringBuffer(name);
            do {
                buffer.append(decryptString(-25386, 17249));
            } while (--dimensions > 0);
            return buffer.toString();
        }
    }

    /**
     * Returns an empty string for any of nine fixed names, and the internal
     * form of any other name.
     *
     * @param name the Java source type name
     * @return the converted name
     */
    public static String normalizeName(String name) {
        if (name.equals(decryptString(-25400, 28252))) {
            return "";
        } else if (name.equals(decryptString(-25378, -22373))) {
            return "";
        } else if (name.equals(decryptString(-25388, -5971))) {
            return "";
        } else if (name.equals(decryptString(-25381, -28738))) {
            return "";
        } else if (name.equals(decryptString(-25394, -10678))) {
            return "";
        } else if (name.equals(decryptString(-25390, -9059))) {
            return "";
        } else if (name.equals(decryptString(-25382, -4700))) {
            return "";
        } else if (name.equals(decryptString(-25396, 10196))) {
            return "";
        } else if (name.equals(decryptString(-25399, 16497))) {
            return "";
        } else {
            return "" + toInternalName(name) + "";
        }
    }

    /**
     * Replaces every class reference {@code L<oldName>;} in a descriptor
     * with {@code L<newName>;}.
     *
     * @param descriptor type descriptor containing class names (e.g. "Ljava/lang/Object;")
     * @param oldName the old internal class name
     * @param newName the new internal class name
     * @return the remapped type descriptor string
     */
    public static String remapClassDescriptor(String descriptor, String oldName, String newName) {
        // a non-zero flag leaves the descriptor unchanged
        if (ControlFlags.current() != 0) {
            return descriptor;
        }
        if (descriptor.indexOf(oldName) < 0) {
            return descriptor;
        } else {
            StringBuffer buffer = new StringBuffer();
            int copied = 0;
            int pos = 0;
            while (true) {
                int start = descriptor.indexOf('L', pos);
                if (start < 0) {
                    break;
                }
                if (descriptor.startsWith(oldName, start + 1) && descriptor.charAt(start + oldName.length() + 1) == ';') {
                    buffer.append(descriptor.substring(copied, start));
                    buffer.append('L');
                    buffer.append(newName);
                    buffer.append(';');
                    copied = pos = start + oldName.length() + 2;
                } else {
                    pos = descriptor.indexOf(';', start) + 1;
                    if (pos < 1) {
                        break;
                    }
                }
            }
            if (copied == 0) {
                return descriptor;
            }
            int length = descriptor.length();
            if (copied < length) {
                buffer.append(descriptor.substring(copied, length));
            }
            return buffer.toString();
        }
    }

    /**
     * Remaps all class names in a descriptor by applying the
     * given name remapping map.
     *
     * @param desc the descriptor
     * @param names map of old internal names to new internal names
     * @return the remapped descriptor
     */
    public static String remapDescriptor(String desc, Map names) {
        if (names == null) {
            return desc;
        } else {
            StringBuffer buffer = new StringBuffer();
            int copied = 0;
            int pos = 0;
            while (true) {
                int start = desc.indexOf('L', pos);
                int end;
                if (start < 0 || (end = desc.indexOf(';', start)) < 0) {
                    if (copied == 0) {
                        return desc;
                    }
                    end = desc.length();
                    if (copied < end) {
                        buffer.append(desc.substring(copied, end));
                    }
                    return buffer.toString();
                }
                pos = end + 1;
                String mapped = (String) names.get(desc.substring(start + 1, end));
                if (mapped != null) {
                    buffer.append(desc.substring(copied, start));
                    buffer.append('L');
                    buffer.append(mapped);
                    buffer.append(';');
                    copied = pos;
                }
            }
        }
    }

    /**
     * Returns the JVM type descriptor string for a specific {@link CharClass}.
     *
     * @param type the Type to get a descriptor for
     * @return the type descriptor string
     */
    public static String getDescriptor(CharClass type) {
        StringBuffer buffer = new StringBuffer();
        appendDescriptor(buffer, type);
        return buffer.toString();
    }

    /**
     * Appends the JVM type descriptor for a type to a StringBuffer.
     *
     * @param sb the accumulator StringBuffer
     * @param type the type to append the descriptor for
     */
    private static void appendDescriptor(StringBuffer sb, CharClass type) {
        if (type.isArray()) {
            sb.append('[');
            try {
                appendDescriptor(sb, type.getComponentType());
            } catch (ConstructionException e) {
                sb.append('L');
                String name = type.getName();
                sb.append(toInternalName(name.substring(0, name.length() - 2)));
                sb.append(';');
            }
        } else if (type.isPrimitive()) {
            sb.append(((ConstantOperand) type).getDescriptor());
        } else {
            sb.append('L');
            sb.append(type.getName().replace('.', '/'));
            sb.append(';');
        }
    }

    /**
     * Builds a method descriptor string from an array of parameter types,
     * with a void return type.
     *
     * @param argTypes the parameter types array
     * @return the method descriptor string (e.g. "(ILjava/lang/String;)V")
     */
    public static String getMethodDescriptor(CharClass[] argTypes) {
        return buildMethodDescriptor(CharClass.voidType, argTypes);
    }

    /**
     * Builds a method descriptor with a void return type from the parameters
     * of another method descriptor.
     *
     * @param descriptor the method descriptor
     * @return the method descriptor string (e.g. "(I)V" from "(I)J")
     */
    public static String getMethodDescriptor(String descriptor) {
        return getArgumentsPrefix(descriptor) + 'V';
    }

    /**
     * Builds a complete method descriptor string from the return type and
     * parameter types.
     *
     * @param returnType the return type (omitted if null)
     * @param argTypes the parameter types (empty if null)
     * @return the method descriptor string
     */
    public static String buildMethodDescriptor(CharClass returnType, CharClass[] argTypes) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('(');
        if (argTypes != null) {
            int count = argTypes.length;
            for (int i = 0; i < count; ++i) {
                appendDescriptor(buffer, argTypes[i]);
            }
        }
        buffer.append(')');
        if (returnType != null) {
            appendDescriptor(buffer, returnType);
        }
        return buffer.toString();
    }

    /**
     * Builds a descriptor of the parameter list only, without a return type.
     *
     * @param argTypes the parameter types array
     * @return the argument descriptor string
     */
    public static String getArgsDescriptor(CharClass[] argTypes) {
        return buildMethodDescriptor(null, argTypes);
    }

    /**
     * Appends a class as an additional parameter at the end of a method
     * descriptor's parameter list.
     *
     * @param clazz the class to add as the last parameter
     * @param descriptor the original method descriptor
     * @return the modified method descriptor with the new parameter
     */
    public static String appendParameterClass(String clazz, String descriptor) {
        int end = descriptor.indexOf(')');
        if (end < 0) {
            return descriptor;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(descriptor.substring(0, end));
            buffer.append('L');
            buffer.append(clazz.replace('.', '/'));
            buffer.append(';');
            buffer.append(descriptor.substring(end));
            return buffer.toString();
        }
    }

    /**
     * Prepends a class type as the first parameter of a method descriptor.
     *
     * @param classname the name of the class to become the first parameter
     * @param descriptor the method descriptor (e.g. "(I)V")
     * @return the modified descriptor with this class type prepended
     */
    public static String prependThisType(String classname, String descriptor) {
        return descriptor.charAt(0) != '(' ? descriptor : decryptString(-25380, 19740) + classname.replace('.', '/') + ';' + descriptor.substring(1);
    }

    /**
     * Appends a type at the end of a method descriptor's parameter list.
     *
     * @param type the type to add as the last parameter
     * @param descriptor the original method descriptor
     * @return the modified descriptor with the type inserted
     */
    public static String insertParameterType(CharClass type, String descriptor) {
        int end = descriptor.indexOf(')');
        if (end < 0) {
            return descriptor;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(descriptor.substring(0, end));
            appendDescriptor(buffer, type);
            buffer.append(descriptor.substring(end));
            return buffer.toString();
        }
    }

    /**
     * Replaces the opening parenthesis of a method descriptor with the
     * descriptor of the given type.
     *
     * @param type the type whose descriptor is put in front
     * @param descriptor the original method descriptor
     * @return the modified descriptor
     */
    public static String prefixMethodDescriptor(CharClass type, String descriptor) {
        return descriptor.charAt(0) != '(' ? descriptor : "" + getDescriptor(type) + descriptor.substring(1);
    }

    /**
     * Replaces the return type of a method descriptor with the given
     * class type.
     *
     * @param owner the class name to use as the return type
     * @param descriptor the original method descriptor
     * @return the modified descriptor
     */
    public static String replaceReturnType(String owner, String descriptor) {
        int end = descriptor.indexOf(')');
        if (end < 0) {
            return descriptor;
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(descriptor.substring(0, end + 1));
            buffer.append('L');
            buffer.append(owner.replace('.', '/'));
            buffer.append(';');
            return buffer.toString();
        }
    }

    /**
     * Parses the argument types from a method descriptor.
     *
     * @param descriptor the method descriptor
     * @param context the evaluation context for resolving class references
     * @return the array of argument types parsed from the descriptor
     * @throws ConstructionException if an argument type cannot be resolved
     */
    public static CharClass[] getArgumentTypes(String descriptor, EvalContext context) throws ConstructionException {
        if (descriptor.charAt(0) != '(') {
            return null;
        } else {
            CharClass[] types = new CharClass[getArgumentCount(descriptor)];
            int index = 0;
            int pos = 1;
            do {
                pos = parseType(context, descriptor, pos, types, index++);
            } while (pos > 0);
            return types;
        }
    }

    /**
     * Tests whether a method descriptor's argument signature matches that
     * of another descriptor.
     *
     * @param descriptor the method descriptor to test
     * @param prefix the argument signature prefix to match
     * @return true if the descriptor's arguments match the prefix
     */
    public static boolean matchesArgumentPrefix(String descriptor, String prefix) {
        if (descriptor.charAt(0) != '(') {
            return false;
        } else {
            int i = 0;
            do {
                char c;
                if ((c = descriptor.charAt(i)) != prefix.charAt(i)) {
                    return false;
                }
                if (c == ')') {
                    return true;
                }
                ++i;
            } while (true);
        }
    }

    /**
     * Returns the prefix of the method descriptor up to and including the
     * closing parenthesis of the argument list.
     *
     * @param descriptor the full method descriptor
     * @return the argument signature prefix (e.g. "(I)" from "(I)V")
     */
    public static String getArgumentsPrefix(String descriptor) {
        return descriptor.substring(0, descriptor.indexOf(')') + 1);
    }

    /**
     * Parses and returns the return type from a method descriptor.
     *
     * @param descriptor the method descriptor
     * @param context the evaluation context for resolving class references
     * @return the return type, resolved via the context
     * @throws ConstructionException if the return type cannot be resolved
     */
    public static CharClass getReturnType(String descriptor, EvalContext context) throws ConstructionException {
        int end = descriptor.indexOf(')');
        if (end < 0) {
            return null;
        } else {
            CharClass[] result = new CharClass[1];
            parseType(context, descriptor, end + 1, result, 0);
            return result[0];
        }
    }

    /**
     * Returns the number of arguments (parameters) in a method descriptor.
     *
     * @param desc the method descriptor
     * @return the argument count
     */
    public static int getArgumentCount(String desc) {
        int pos = 1;
        int count = 0;
        char c;
        while ((c = desc.charAt(pos)) != ')') {
            while (c == '[') {
                c = desc.charAt(++pos);
            }
            if (c == 'L') {
                pos = desc.indexOf(';', pos) + 1;
                if (pos <= 0) {
                    throw new IndexOutOfBoundsException(decryptString(-25387, -7855));
                }
            } else {
                ++pos;
            }
            ++count;
        }
        return count;
    }

    /**
     * Parses a type from a field descriptor string.
     *
     * @param descriptor the field descriptor (e.g. "I", "Ljava/lang/String;")
     * @param context the evaluation context for resolving class references
     * @return the parsed and resolved type
     * @throws ConstructionException if the type cannot be resolved
     */
    public static CharClass getType(String descriptor, EvalContext context) throws ConstructionException {
        CharClass[] result = new CharClass[1];
        int next = parseType(context, descriptor, 0, result, 0);
        return next < 0 ? context.get(descriptor.replace('/', '.')) : result[0];
    }

    // Parses one type at pos into result[index]; returns the position after it, or -1 if unknown.
    private static int parseType(EvalContext context, String descriptor, int pos, CharClass[] result, int index) throws ConstructionException {
        int dimensions = 0;
        char c;
        for (c = descriptor.charAt(pos); c == '['; c = descriptor.charAt(pos)) {
            ++dimensions;
            ++pos;
        }
        String name;
        int next;
        if (c == 'L') {
            ++pos;
            next = descriptor.indexOf(';', pos);
            name = descriptor.substring(pos, next++).replace('/', '.');
        } else {
            CharClass primitive = getPrimitiveType(c);
            if (primitive == null) {
                return -1;
            }
            next = pos + 1;
            if (dimensions == 0) {
                result[index] = primitive;
                return next;
            }
            name = primitive.getName();
        }
        if (dimensions > 0) {
            StringBuffer buffer = new StringBuffer(name);
            do {
                buffer.append(decryptString(-25383, -15491));
            } while (--dimensions > 0);
            name = buffer.toString();
        }
        result[index] = context.get(name);
        return next;
    }

    static CharClass getPrimitiveType(char c) {
        CharClass type = null;
        switch (c) {
            case 'B':
                type = CharClass.byteType;
                break;
            case 'C':
                type = CharClass.charType;
                break;
            case 'F':
                type = CharClass.floatType;
                break;
            case 'I':
                type = CharClass.intType;
                break;
            case 'J':
                type = CharClass.longType;
                break;
            case 'D':
                type = CharClass.doubleType;
                break;
            case 'V':
                type = CharClass.voidType;
                break;
            case 'Z':
                type = CharClass.booleanType;
                break;
            case 'S':
                type = CharClass.shortType;
        }
        return type;
    }

    /**
     * Returns the number of array dimensions declared at the start of a type descriptor.
     *
     * @param desc the type descriptor (e.g. "[[Ljava/lang/String;" returns 2)
     * @return the number of array dimensions
     */
    public static int getDimensions(String desc) {
        int count;
        for (count = 0; desc.charAt(count) == '['; ++count) {
        }
        return count;
    }

    /**
     * Returns a substring of the type descriptor starting at the given index.
     *
     * @param desc the full type descriptor
     * @param index the starting index of the substring
     * @return the substring starting at index
     */
    public static String substringFrom(String desc, int index) {
        return desc.substring(index);
    }

    /**
     * Computes the size in stack slots of a type descriptor; for a method
     * descriptor, the return size minus the argument size.
     *
     * @param descriptor the field, return type or method descriptor
     * @return the size in slots
     */
    public static int getSize(String descriptor) {
        return computeSize(descriptor, true);
    }

    /**
     * Computes the total size in slots of all arguments in a method descriptor.
     *
     * @param descriptor the method descriptor
     * @return the total argument size in slots
     */
    public static int getArgumentsSize(String descriptor) {
        return -computeSize(descriptor, false);
    }

    private static int computeSize(String descriptor, boolean includeReturn) {
        int size = 0;
        char c;
        if ((c = descriptor.charAt(0)) == '(') {
            int pos = 1;
            while ((c = descriptor.charAt(pos)) != ')') {
                boolean isArray = false;
                while (c == '[') {
                    isArray = true;
                    c = descriptor.charAt(++pos);
                }
                if (c == 'L') {
                    pos = descriptor.indexOf(';', pos) + 1;
                    if (pos <= 0) {
                        throw new IndexOutOfBoundsException(decryptString(-25393, -2527));
                    }
                } else {
                    ++pos;
                }
                if (!isArray && (c == 'J' || c == 'D')) {
                    size -= 2;
                } else {
                    --size;
                }
            }
            c = descriptor.charAt(pos + 1);
        }
        if (includeReturn) {
            if (c != 'J' && c != 'D') {
                if (c != 'V') {
                    ++size;
                }
            } else {
                size += 2;
            }
        }
        return size;
    }

    /**
     * Delegates to {@link NameMapper}.
     *
     * @param descriptor the descriptor to map
     * @return the mapped result
     */
    public static String remapTypeName(String descriptor) {
        return NameMapper.remapType(descriptor);
    }

    /**
     * Returns the given exception unchanged.
     */
    private static Exception checkedException(Exception exception) {
        return exception;
    }


    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 23;
        int pos = -1;
        int seed = 68;
        boolean secondTable = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask = switch (index % 7) {
                    case 0 -> 50;
                    case 1 -> 120;
                    case 2 -> 99;
                    case 3 -> 1;
                    case 4 -> 59;
                    case 5 -> 118;
                    default -> 66;
                };
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondTable) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 4;
            pos = -1;
            seed = 21;
            secondTable = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[25];
    }

    private static String decryptString(int id, int key) {
        int slot = (id ^ 0xFFFF9cdd) & 0xFFFF;
        if (encodedStrings[slot] == null) return "";  // the table is hidden and empty
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int base = switch (chars[0] & 0xFF) {
                case 0 -> 109;
                case 1 -> 211;
                case 2 -> 60;
                case 3 -> 204;
                case 4 -> 159;
                case 5 -> 153;
                case 6 -> 214;
                case 7 -> 203;
                case 8 -> 197;
                case 9 -> 236;
                case 10 -> 64;
                case 11 -> 238;
                case 12 -> 106;
                case 13 -> 195;
                case 14 -> 231;
                case 15 -> 43;
                case 16 -> 149;
                case 17 -> 32;
                case 18 -> 61;
                case 19 -> 95;
                case 20 -> 59;
                case 21 -> 114;
                case 22 -> 57;
                case 23 -> 116;
                case 24 -> 213;
                case 25 -> 112;
                case 26 -> 65;
                case 27 -> 215;
                case 28 -> 25;
                case 29 -> 187;
                case 30 -> 190;
                case 31 -> 58;
                case 32 -> 138;
                case 33 -> 171;
                case 34 -> 2;
                case 35 -> 225;
                case 36 -> 63;
                case 37 -> 75;
                case 38 -> 83;
                case 39 -> 3;
                case 40 -> 139;
                case 41 -> 210;
                case 42 -> 67;
                case 43 -> 54;
                case 44 -> 131;
                case 45 -> 27;
                case 46 -> 124;
                case 47 -> 8;
                case 48 -> 229;
                case 49 -> 174;
                case 50 -> 6;
                case 51 -> 18;
                case 52 -> 121;
                case 53 -> 17;
                case 54 -> 70;
                case 55 -> 84;
                case 56 -> 93;
                case 57 -> 73;
                case 58 -> 185;
                case 59 -> 66;
                case 60 -> 36;
                case 61 -> 119;
                case 62 -> 123;
                case 63 -> 31;
                case 64 -> 148;
                case 65 -> 128;
                case 66 -> 45;
                case 67 -> 22;
                case 68 -> 104;
                case 69 -> 81;
                case 70 -> 168;
                case 71 -> 40;
                case 72 -> 199;
                case 73 -> 127;
                case 74 -> 155;
                case 75 -> 51;
                case 76 -> 99;
                case 77 -> 16;
                case 78 -> 179;
                case 79 -> 147;
                case 80 -> 46;
                case 81 -> 136;
                case 82 -> 133;
                case 83 -> 68;
                case 84 -> 41;
                case 85 -> 35;
                case 86 -> 132;
                case 87 -> 237;
                case 88 -> 248;
                case 89 -> 130;
                case 90 -> 208;
                case 91 -> 56;
                case 92 -> 200;
                case 93 -> 24;
                case 94 -> 52;
                case 95 -> 247;
                case 96 -> 255;
                case 97 -> 242;
                case 98 -> 141;
                case 99 -> 223;
                case 100 -> 157;
                case 101 -> 144;
                case 102 -> 110;
                case 103 -> 169;
                case 104 -> 230;
                case 105 -> 77;
                case 106 -> 105;
                case 107 -> 115;
                case 108 -> 245;
                case 109 -> 26;
                case 110 -> 21;
                case 111 -> 42;
                case 112 -> 216;
                case 113 -> 249;
                case 114 -> 196;
                case 115 -> 202;
                case 116 -> 44;
                case 117 -> 161;
                case 118 -> 201;
                case 119 -> 184;
                case 120 -> 87;
                case 121 -> 108;
                case 122 -> 250;
                case 123 -> 217;
                case 124 -> 101;
                case 125 -> 226;
                case 126 -> 28;
                case 127 -> 145;
                case 128 -> 10;
                case 129 -> 98;
                case 130 -> 125;
                case 131 -> 207;
                case 132 -> 158;
                case 133 -> 20;
                case 134 -> 254;
                case 135 -> 150;
                case 136 -> 165;
                case 137 -> 33;
                case 138 -> 173;
                case 139 -> 4;
                case 140 -> 102;
                case 141 -> 172;
                case 142 -> 183;
                case 143 -> 160;
                case 144 -> 103;
                case 145 -> 220;
                case 146 -> 62;
                case 147 -> 0;
                case 148 -> 71;
                case 149 -> 7;
                case 150 -> 9;
                case 151 -> 80;
                case 152 -> 176;
                case 153 -> 246;
                case 154 -> 50;
                case 155 -> 76;
                case 156 -> 118;
                case 157 -> 49;
                case 158 -> 122;
                case 159 -> 142;
                case 160 -> 175;
                case 161 -> 233;
                case 162 -> 177;
                case 163 -> 180;
                case 164 -> 107;
                case 165 -> 186;
                case 166 -> 69;
                case 167 -> 19;
                case 168 -> 38;
                case 169 -> 55;
                case 170 -> 113;
                case 171 -> 152;
                case 172 -> 166;
                case 173 -> 12;
                case 174 -> 134;
                case 175 -> 193;
                case 176 -> 91;
                case 177 -> 188;
                case 178 -> 129;
                case 179 -> 23;
                case 180 -> 88;
                case 181 -> 92;
                case 182 -> 120;
                case 183 -> 146;
                case 184 -> 111;
                case 185 -> 192;
                case 186 -> 241;
                case 187 -> 191;
                case 188 -> 240;
                case 189 -> 221;
                case 190 -> 164;
                case 191 -> 97;
                case 192 -> 251;
                case 193 -> 90;
                case 194 -> 209;
                case 195 -> 140;
                case 196 -> 194;
                case 197 -> 72;
                case 198 -> 253;
                case 199 -> 218;
                case 200 -> 135;
                case 201 -> 48;
                case 202 -> 156;
                case 203 -> 205;
                case 204 -> 11;
                case 205 -> 170;
                case 206 -> 89;
                case 207 -> 29;
                case 208 -> 219;
                case 209 -> 228;
                case 210 -> 79;
                case 211 -> 244;
                case 212 -> 96;
                case 213 -> 198;
                case 214 -> 162;
                case 215 -> 5;
                case 216 -> 234;
                case 217 -> 235;
                case 218 -> 37;
                case 219 -> 47;
                case 220 -> 227;
                case 221 -> 53;
                case 222 -> 126;
                case 223 -> 224;
                case 224 -> 167;
                case 225 -> 1;
                case 226 -> 30;
                case 227 -> 239;
                case 228 -> 243;
                case 229 -> 82;
                case 230 -> 100;
                case 231 -> 222;
                case 232 -> 15;
                case 233 -> 94;
                case 234 -> 154;
                case 235 -> 206;
                case 236 -> 151;
                case 237 -> 232;
                case 238 -> 14;
                case 239 -> 85;
                case 240 -> 212;
                case 241 -> 189;
                case 242 -> 34;
                case 243 -> 117;
                case 244 -> 181;
                case 245 -> 143;
                case 246 -> 86;
                case 247 -> 39;
                case 248 -> 74;
                case 249 -> 182;
                case 250 -> 13;
                case 251 -> 178;
                case 252 -> 252;
                case 253 -> 137;
                case 254 -> 78;
                default -> 163;
            };
            int evenKey = (key & 0xFF) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((key & 0xFFFF) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = (evenKey >>> 3 | evenKey << 5) ^ chars[index];
                    evenKey &= 0xFF;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = (oddKey >>> 3 | oddKey << 5) ^ chars[index];
                    oddKey &= 0xFF;
                }
            }

            decodedStrings[slot] = new String(chars).intern();
        }

        return decodedStrings[slot];
    }

}
