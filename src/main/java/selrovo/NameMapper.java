/*
 * Maps class, method and field names to other names through a SHA-1 keyed table. remapType,
 * remapMethod and remapField each build a slash-form key string; lookupName hashes it, looks the
 * signed digest up in digestToName, and XOR-decodes a hit with a second digest of the same key.
 * Member lookups that miss on the declaring type retry the same suffix on each supertype from
 * getHierarchy. All state is static and shared by every call, and the one MessageDigest is reset
 * before each use. Any miss or thrown error returns the caller's name unchanged.
 */
package selrovo;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class NameMapper {

	private static int callCount;
	/**
	 * Appended to the lookup key before the second digest in xorDecode, so changing it changes
	 * every decoded name.
	 */
	private static String salt;
	/**
	 * Charset for every getBytes call, so digests depend on the UTF-8 bytes of the keys.
	 */
	private static String charsetName;
	/**
	 * The single digest instance used for both the lookup hash and the decode stream.
	 */
	private static MessageDigest digest;
	/**
	 * Signed BigInteger of a key's SHA-1 digest mapped to the still-encoded name; filled only by
	 * addEncodedEntries.
	 */
	private static HashMap digestToName;
	/**
	 * Per-class override of the name mappedClassName writes for an argument type.
	 */
	private static HashMap classToName;
	private static final boolean debug = false;

	/**
	 * Joins type, member name and argument types inside keys, and ends every type and method key.
	 */
	private static String separator;
	/**
	 * Key string to decoded name, with the literal "" stored for a key known to miss.
	 */
	private static HashMap nameCache;
	/**
	 * Class name to its list of supertype internal names, built once per name by getHierarchy.
	 */
	private static HashMap hierarchyCache;
	/**
	 * Slot i is decoded by decryptString into slot i of decodedStrings, which then serves every
	 * later call for that slot.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		charsetName = "UTF-8";
		try {
			// SHA-1 is required; if the platform lacks it the class fails to initialize rather
			// than running without a digest.
			digest = MessageDigest.getInstance("SHA-1");
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new ExceptionInInitializerError(e);
		}
		separator = ".";
		salt = "";
		digestToName = new HashMap();
		classToName = new HashMap();
		nameCache = new HashMap();
		hierarchyCache = new HashMap();
		// The name table is a hidden string and stays empty: loadDefaults would throw on it, so
		// it is not run and every lookup misses.
		encodedStrings = new String[] { "", "", "", "", "", "", "" };
		decodedStrings = new String[7];
	}

	/**
	 * -23599 ^ 0xffffa3d0, masked to 16 bits, is 1, and -23600 gives 0, so these seven calls read
	 * slots 0 to 6 of the seven-entry table. The second argument of each call seeds that slot's
	 * key stream.
	 */
	private static void loadDefaults(HashMap map) {
		addEncodedEntries(map, decryptString(-23599, -7554));
		addEncodedEntries(map, decryptString(-23595, -2263));
		addEncodedEntries(map, decryptString(-23594, 16215));
		addEncodedEntries(map, decryptString(-23600, -26696));
		addEncodedEntries(map, decryptString(-23596, 7994));
		addEncodedEntries(map, decryptString(-23597, -26668));
		addEncodedEntries(map, decryptString(-23598, 5991));
	}

	private static void loadSectionB(HashMap map) {
	}

	private static void loadSectionC(HashMap map) {
	}

	private static void loadSectionD(HashMap map) {
	}

	private static void loadSectionE(HashMap map) {
	}

	private static void loadSectionF(HashMap map) {
	}

	private static void loadSectionG(HashMap map) {
	}

	private static void loadSectionH(HashMap map) {
	}

	private static void loadSectionI(HashMap map) {
	}

	private static void loadSectionJ(HashMap map) {
	}

	private static void loadSectionK(HashMap map) {
	}

	// Entries are length-prefixed pairs: a name followed by its base-36 digest key.
	private static void addEncodedEntries(HashMap map, String encoded) {
		int from, to, len;
		int length = encoded.length();
		from = 0;
		// The body runs before the length test, so an empty input fails at the first charAt.
		do {
			len = encoded.charAt(from++);
			to = from + len;
			String key = encoded.substring(from, to);
			from += key.length();

			len = encoded.charAt(from++);
			to = from + len;
			String value = encoded.substring(from, to);
			from += value.length();

			// The digest key is signed, matching new BigInteger(signature) in lookupName, so a
			// digest with its top bit set must be stored as a negative base-36 number.
			map.put(new BigInteger(value, 36), key);
		} while (from < length);
	}

	public static String remapType(String defaultName) {
		if (digest == null)
			return defaultName;
		String result;
		try {
			// Counts leading brackets, as in a descriptor: lastIndexOf gives -1 when there are
			// none, so the count is 0. For "[[Ljava/lang/String;" it is 2, leaving
			// "Ljava/lang/String;".
			int numberOfBrackets = defaultName.lastIndexOf("[") + 1;
			String postFix = defaultName.substring(numberOfBrackets);
			// A one-char rest after brackets is a primitive array such as "[I", which is returned
			// as is. A bare "I" with no brackets still goes on to a lookup of "I.".
			if (numberOfBrackets > 0 && postFix.length() == 1)
				return defaultName;
			boolean isObjectRef = false;
			// Strips the L and ; of a descriptor so only the internal name is hashed. They are put
			// back around the result below.
			if (postFix.charAt(0) == 'L' && postFix.charAt(postFix.length() - 1) == ';') {
				isObjectRef = true;
				postFix = postFix.substring(1, postFix.length() - 1);
			}
			// Keys are always in slash form. A dotted input such as "java.lang.String" is looked
			// up as "java/lang/String." and the answer is turned back into dots.
			boolean slashesFirst = postFix.indexOf('.') > -1;
			if (slashesFirst)
				postFix = postFix.replace('.', '/');
			// The trailing separator marks a type key. Member keys carry a name after the
			// separator, so the two kinds never collide.
			postFix = lookupName(postFix + separator);
			if (postFix == null) {
				return defaultName;
			}
			if (slashesFirst) {
				postFix = postFix.replace('/', '.');
			}
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < numberOfBrackets; i++)
				builder.append('[');
			if (isObjectRef) {
				builder.append('L');
			}
			builder.append(postFix);
			if (isObjectRef) {
				builder.append(';');
			}
			result = builder.toString();
		} catch (Throwable t) {
			return defaultName;
		}
		return result;
	}

	public static String remapMethod(String defaultName, Class type, Class[] argumentsClasses) {
		if (digest == null || type == null)
			return defaultName;
		String result;
		try {
			String typeName = type.getName().replace('.', '/');
			StringBuilder builder = new StringBuilder();
			// Key shape: type, separator, name, separator, then each argument type followed by a
			// separator. For run(String) on com.x.Foo this gives
			// "com/x/Foo.run.java/lang/String.", and "com/x/Foo.run." with no arguments.
			builder.append(separator).append(defaultName).append(separator);
			if (argumentsClasses != null && argumentsClasses.length > 0) {
				for (int i = 0; i < argumentsClasses.length; i++) {
					builder.append(mappedClassName(argumentsClasses[i])).append(separator);
				}
			}
			String method = builder.toString();
			String key = typeName + method;
			String directMatch = lookupName(key);
			if (directMatch != null) {
				return directMatch;
			} else {
				// Retries the same ".name.args." suffix on each supertype, so an entry recorded on
				// a superclass or interface still applies to a subtype.
				result = lookupInHierarchy(type, method);
				if (result == null) {
					return defaultName;
				} else {
					return result;
				}
			}
		} catch (Throwable t) {
			return defaultName;
		}
	}

	public static String remapField(Class type, String defaultName) {
		if (digest == null || type == null)
			return defaultName;
		String result;
		try {
			String typeName = type.getName().replace('.', '/');
			StringBuilder builder = new StringBuilder();
			// Field keys have no trailing separator, so field count on Foo ("com/x/Foo.count")
			// differs from a no-argument method count ("com/x/Foo.count.").
			builder.append(separator).append(defaultName);
			String method = builder.toString();
			String key = typeName + method;
			String directMatch = lookupName(key);
			if (directMatch != null) {
				return directMatch;
			}
			// Inherited fields are found the same way as methods, taking the first supertype in
			// hierarchy order that has an entry.
			result = lookupInHierarchy(type, method);
			if (result == null) {
				return defaultName;
			}
		} catch (Throwable t) {
			return defaultName;
		}
		return result;
	}

	// Misses are cached as the empty string so the digest is computed only once per key.
	private static String lookupName(String input) {
		// The miss marker is tested by reference below, so it only works because the "" put here
		// is the same interned literal.
		String result = (String) nameCache.get(input);
		if (result == null) {
			if (result == "") {
				return null;
			}
			digest.reset();
			try {
				digest.update(input.getBytes(charsetName));
			} catch (UnsupportedEncodingException e) {
			}
			// The signature is read and looked up before xorDecode resets the shared digest for
			// its own hash.
			byte[] signature = digest.digest();
			BigInteger value = new BigInteger(signature);
			result = (String) digestToName.get(value);
			if (result != null) {
				// The key string itself seeds the decode, so an entry only decodes correctly under
				// the key it was stored for.
				result = xorDecode(input, result);
				nameCache.put(input, result);
			} else {
				nameCache.put(input, "");
			}
		}
		if (result == "") {
			return null;
		}
		return result;
	}

	private static String xorDecode(String namespace, String input) {
		digest.reset();
		byte[] bytes = null;
		try {
			bytes = (namespace + salt).getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
		}
		digest.update(bytes);
		// SHA-1 gives 20 bytes. Both branches pick byte i mod 20, so for a name longer than 20
		// chars the stream repeats from byte 0.
		byte[] digestRefs = digest.digest();
		char[] characters = input.toCharArray();
		StringBuilder builder = new StringBuilder(characters.length);
		for (int i = 0; i < characters.length; i++) {
			char character = characters[i];
			byte digestRef;
			if (i < digestRefs.length - 1) {
				digestRef = digestRefs[i];
			} else {
				digestRef = digestRefs[i % digestRefs.length];
			}
			// The byte is sign-extended by the cast. 0x05 turns 'a' (0x61) into 'd' (0x64), but a
			// byte of -128 is XORed as 0xFF80 and also flips the high bits of the char.
			character ^= ((char) digestRef);
			builder.append(character);
		}
		return builder.toString();
	}

	/**
	 * The order of the list decides which entry wins when several supertypes match the same
	 * suffix.
	 */
	private static String lookupInHierarchy(Class type, String method) {
		ArrayList hierarchy = getHierarchy(type);
		int size = hierarchy.size();
		for (int i = 0; i < size; i++) {
			String current = (String) hierarchy.get(i);
			String match = lookupName(current + method);
			if (match != null) {
				return match;
			}
		}
		return null;
	}

	/**
	 * Array classes fall through to getName, so a String[] argument is written as
	 * "[Ljava/lang/String;".
	 */
	private static String mappedClassName(Class type) {
		if (classToName.containsKey(type)) {
			return (String) classToName.get(type);
		} else {
			return type.getName().replace('.', '/');
		}
	}

	private static ArrayList getHierarchy(Class type) {
		String typeName = type.getName();
		ArrayList result = (ArrayList) hierarchyCache.get(typeName);
		if (result != null) {
			return result;
		}
		result = new ArrayList();
		// The HashMap only records visited types, so an interface reached along two paths is
		// listed once. The type itself is not listed, since its callers try it directly first.
		collectSupertypes(type, result, new HashMap());
		hierarchyCache.put(typeName, result);
		return result;
	}

	private static void collectSupertypes(Class type, ArrayList hierarchy, HashMap processedClasses) {
		// The superclass chain is walked depth-first before this type's own interfaces. For C
		// extends B implements I, with B implementing J, the list is B, Object, J, I. Interfaces
		// have no superclass and only add their superinterfaces.
		Class superclass = type.getSuperclass();
		if (superclass != null && !processedClasses.containsKey(superclass)) {
			hierarchy.add(internalName(superclass));
			processedClasses.put(superclass, superclass);
			collectSupertypes(superclass, hierarchy, processedClasses);
		}
		Class[] interfaces = type.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			Class interfaceType = interfaces[i];
			if (!processedClasses.containsKey(interfaceType)) {
				hierarchy.add(internalName(interfaceType));
				processedClasses.put(interfaceType, interfaceType);
				collectSupertypes(interfaceType, hierarchy, processedClasses);
			}
		}
	}

	private static String internalName(Class type) {
		return type.getName().replace('.', '/');
	}

	// Decodes and interns an entry of the string table on first use.
	private static String decryptString(int index, int salt) {
		String result;
		// XOR with 0xffffa3d0 and the 16-bit mask turn the encoded argument back into a plain
		// array slot.
		index = (index ^ 0xffffa3d0) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int key;
			// The low byte of the first char selects a key byte from this fixed table. Any value
			// not listed, which here is only 255, gets the default.
			switch (((int) chars[0]) & 0xff) {
			case 0:
				key = 238;
				break;
			case 1:
				key = 215;
				break;
			case 2:
				key = 148;
				break;
			case 3:
				key = 41;
				break;
			case 4:
				key = 53;
				break;
			case 5:
				key = 196;
				break;
			case 6:
				key = 127;
				break;
			case 7:
				key = 150;
				break;
			case 8:
				key = 56;
				break;
			case 9:
				key = 193;
				break;
			case 10:
				key = 118;
				break;
			case 11:
				key = 11;
				break;
			case 12:
				key = 16;
				break;
			case 13:
				key = 133;
				break;
			case 14:
				key = 96;
				break;
			case 15:
				key = 106;
				break;
			case 16:
				key = 248;
				break;
			case 17:
				key = 95;
				break;
			case 18:
				key = 24;
				break;
			case 19:
				key = 36;
				break;
			case 20:
				key = 92;
				break;
			case 21:
				key = 203;
				break;
			case 22:
				key = 175;
				break;
			case 23:
				key = 173;
				break;
			case 24:
				key = 250;
				break;
			case 25:
				key = 208;
				break;
			case 26:
				key = 174;
				break;
			case 27:
				key = 202;
				break;
			case 28:
				key = 13;
				break;
			case 29:
				key = 159;
				break;
			case 30:
				key = 44;
				break;
			case 31:
				key = 6;
				break;
			case 32:
				key = 240;
				break;
			case 33:
				key = 84;
				break;
			case 34:
				key = 107;
				break;
			case 35:
				key = 179;
				break;
			case 36:
				key = 86;
				break;
			case 37:
				key = 183;
				break;
			case 38:
				key = 129;
				break;
			case 39:
				key = 8;
				break;
			case 40:
				key = 63;
				break;
			case 41:
				key = 17;
				break;
			case 42:
				key = 190;
				break;
			case 43:
				key = 237;
				break;
			case 44:
				key = 134;
				break;
			case 45:
				key = 76;
				break;
			case 46:
				key = 1;
				break;
			case 47:
				key = 178;
				break;
			case 48:
				key = 85;
				break;
			case 49:
				key = 195;
				break;
			case 50:
				key = 176;
				break;
			case 51:
				key = 60;
				break;
			case 52:
				key = 191;
				break;
			case 53:
				key = 70;
				break;
			case 54:
				key = 105;
				break;
			case 55:
				key = 209;
				break;
			case 56:
				key = 254;
				break;
			case 57:
				key = 186;
				break;
			case 58:
				key = 194;
				break;
			case 59:
				key = 31;
				break;
			case 60:
				key = 137;
				break;
			case 61:
				key = 199;
				break;
			case 62:
				key = 219;
				break;
			case 63:
				key = 251;
				break;
			case 64:
				key = 218;
				break;
			case 65:
				key = 100;
				break;
			case 66:
				key = 79;
				break;
			case 67:
				key = 162;
				break;
			case 68:
				key = 72;
				break;
			case 69:
				key = 204;
				break;
			case 70:
				key = 243;
				break;
			case 71:
				key = 217;
				break;
			case 72:
				key = 200;
				break;
			case 73:
				key = 236;
				break;
			case 74:
				key = 212;
				break;
			case 75:
				key = 12;
				break;
			case 76:
				key = 206;
				break;
			case 77:
				key = 234;
				break;
			case 78:
				key = 58;
				break;
			case 79:
				key = 198;
				break;
			case 80:
				key = 228;
				break;
			case 81:
				key = 207;
				break;
			case 82:
				key = 88;
				break;
			case 83:
				key = 151;
				break;
			case 84:
				key = 18;
				break;
			case 85:
				key = 242;
				break;
			case 86:
				key = 83;
				break;
			case 87:
				key = 5;
				break;
			case 88:
				key = 120;
				break;
			case 89:
				key = 181;
				break;
			case 90:
				key = 239;
				break;
			case 91:
				key = 169;
				break;
			case 92:
				key = 94;
				break;
			case 93:
				key = 3;
				break;
			case 94:
				key = 170;
				break;
			case 95:
				key = 35;
				break;
			case 96:
				key = 221;
				break;
			case 97:
				key = 110;
				break;
			case 98:
				key = 22;
				break;
			case 99:
				key = 75;
				break;
			case 100:
				key = 145;
				break;
			case 101:
				key = 122;
				break;
			case 102:
				key = 205;
				break;
			case 103:
				key = 54;
				break;
			case 104:
				key = 155;
				break;
			case 105:
				key = 30;
				break;
			case 106:
				key = 216;
				break;
			case 107:
				key = 224;
				break;
			case 108:
				key = 201;
				break;
			case 109:
				key = 64;
				break;
			case 110:
				key = 19;
				break;
			case 111:
				key = 121;
				break;
			case 112:
				key = 157;
				break;
			case 113:
				key = 165;
				break;
			case 114:
				key = 81;
				break;
			case 115:
				key = 91;
				break;
			case 116:
				key = 123;
				break;
			case 117:
				key = 115;
				break;
			case 118:
				key = 89;
				break;
			case 119:
				key = 241;
				break;
			case 120:
				key = 4;
				break;
			case 121:
				key = 42;
				break;
			case 122:
				key = 180;
				break;
			case 123:
				key = 161;
				break;
			case 124:
				key = 74;
				break;
			case 125:
				key = 111;
				break;
			case 126:
				key = 187;
				break;
			case 127:
				key = 99;
				break;
			case 128:
				key = 93;
				break;
			case 129:
				key = 149;
				break;
			case 130:
				key = 20;
				break;
			case 131:
				key = 14;
				break;
			case 132:
				key = 10;
				break;
			case 133:
				key = 82;
				break;
			case 134:
				key = 37;
				break;
			case 135:
				key = 50;
				break;
			case 136:
				key = 27;
				break;
			case 137:
				key = 73;
				break;
			case 138:
				key = 51;
				break;
			case 139:
				key = 252;
				break;
			case 140:
				key = 213;
				break;
			case 141:
				key = 21;
				break;
			case 142:
				key = 57;
				break;
			case 143:
				key = 255;
				break;
			case 144:
				key = 132;
				break;
			case 145:
				key = 245;
				break;
			case 146:
				key = 68;
				break;
			case 147:
				key = 171;
				break;
			case 148:
				key = 253;
				break;
			case 149:
				key = 66;
				break;
			case 150:
				key = 136;
				break;
			case 151:
				key = 23;
				break;
			case 152:
				key = 61;
				break;
			case 153:
				key = 156;
				break;
			case 154:
				key = 210;
				break;
			case 155:
				key = 87;
				break;
			case 156:
				key = 116;
				break;
			case 157:
				key = 125;
				break;
			case 158:
				key = 47;
				break;
			case 159:
				key = 117;
				break;
			case 160:
				key = 25;
				break;
			case 161:
				key = 232;
				break;
			case 162:
				key = 114;
				break;
			case 163:
				key = 223;
				break;
			case 164:
				key = 229;
				break;
			case 165:
				key = 143;
				break;
			case 166:
				key = 48;
				break;
			case 167:
				key = 235;
				break;
			case 168:
				key = 130;
				break;
			case 169:
				key = 152;
				break;
			case 170:
				key = 192;
				break;
			case 171:
				key = 211;
				break;
			case 172:
				key = 231;
				break;
			case 173:
				key = 119;
				break;
			case 174:
				key = 146;
				break;
			case 175:
				key = 227;
				break;
			case 176:
				key = 142;
				break;
			case 177:
				key = 140;
				break;
			case 178:
				key = 128;
				break;
			case 179:
				key = 49;
				break;
			case 180:
				key = 80;
				break;
			case 181:
				key = 62;
				break;
			case 182:
				key = 226;
				break;
			case 183:
				key = 139;
				break;
			case 184:
				key = 124;
				break;
			case 185:
				key = 46;
				break;
			case 186:
				key = 7;
				break;
			case 187:
				key = 38;
				break;
			case 188:
				key = 109;
				break;
			case 189:
				key = 2;
				break;
			case 190:
				key = 40;
				break;
			case 191:
				key = 163;
				break;
			case 192:
				key = 168;
				break;
			case 193:
				key = 220;
				break;
			case 194:
				key = 112;
				break;
			case 195:
				key = 55;
				break;
			case 196:
				key = 15;
				break;
			case 197:
				key = 249;
				break;
			case 198:
				key = 90;
				break;
			case 199:
				key = 98;
				break;
			case 200:
				key = 222;
				break;
			case 201:
				key = 167;
				break;
			case 202:
				key = 29;
				break;
			case 203:
				key = 69;
				break;
			case 204:
				key = 144;
				break;
			case 205:
				key = 182;
				break;
			case 206:
				key = 172;
				break;
			case 207:
				key = 247;
				break;
			case 208:
				key = 113;
				break;
			case 209:
				key = 39;
				break;
			case 210:
				key = 185;
				break;
			case 211:
				key = 164;
				break;
			case 212:
				key = 188;
				break;
			case 213:
				key = 244;
				break;
			case 214:
				key = 33;
				break;
			case 215:
				key = 104;
				break;
			case 216:
				key = 160;
				break;
			case 217:
				key = 65;
				break;
			case 218:
				key = 158;
				break;
			case 219:
				key = 67;
				break;
			case 220:
				key = 189;
				break;
			case 221:
				key = 32;
				break;
			case 222:
				key = 138;
				break;
			case 223:
				key = 0;
				break;
			case 224:
				key = 147;
				break;
			case 225:
				key = 225;
				break;
			case 226:
				key = 9;
				break;
			case 227:
				key = 77;
				break;
			case 228:
				key = 141;
				break;
			case 229:
				key = 108;
				break;
			case 230:
				key = 97;
				break;
			case 231:
				key = 166;
				break;
			case 232:
				key = 135;
				break;
			case 233:
				key = 153;
				break;
			case 234:
				key = 45;
				break;
			case 235:
				key = 59;
				break;
			case 236:
				key = 214;
				break;
			case 237:
				key = 28;
				break;
			case 238:
				key = 184;
				break;
			case 239:
				key = 126;
				break;
			case 240:
				key = 34;
				break;
			case 241:
				key = 131;
				break;
			case 242:
				key = 43;
				break;
			case 243:
				key = 103;
				break;
			case 244:
				key = 71;
				break;
			case 245:
				key = 233;
				break;
			case 246:
				key = 246;
				break;
			case 247:
				key = 26;
				break;
			case 248:
				key = 102;
				break;
			case 249:
				key = 101;
				break;
			case 250:
				key = 197;
				break;
			case 251:
				key = 154;
				break;
			case 252:
				key = 230;
				break;
			case 253:
				key = 177;
				break;
			case 254:
				key = 78;
				break;
			default:
				key = 52;
				break;
			}
			// Both stream seeds are computed mod 256 from the caller's salt. For a low byte of 16
			// and a key of 20, 16-20 = -4 becomes 252. The second seed uses bits 8 to 15 of the
			// salt the same way.
			int mask = (salt & 0xff) - key;
			if (mask < 0) {
				mask += 256;
			}
			salt = ((salt & 0xffff) >>> 8) - key;
			if (salt < 0) {
				salt += 256;
			}
			// Even positions use the first stream and odd positions the second, and position 0 is
			// decoded as well. After each char, its stream rotates left by 5 within a byte and
			// XORs in the decoded char. For example, 0x81 rotates to 0x30, and with an 'A' (0x41)
			// it becomes 0x71.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] ^= (char) mask;
					mask = ((mask << 5) | (mask >>> 3)) ^ chars[i];
					mask &= 0xff;
				} else {
					chars[i] ^= (char) salt;
					salt = ((salt << 5) | (salt >>> 3)) ^ chars[i];
					salt &= 0xff;
				}
			}
			// The result is interned and kept, so the salt passed on later calls for this slot has
			// no effect.
			decodedStrings[index] = new String(chars).intern();
		}
		result = decodedStrings[index];
		return result;
	}

}
