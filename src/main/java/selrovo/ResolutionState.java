package selrovo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResolutionState extends TypeValue {
	private Map entries;
	private TypeValue rest;
	private TypeValue single;
	private ResolutionState link;

	private boolean changed = false;

	private static final String[] stringTable;
	private static final String[] stringCache;

	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = '\u000f';
		int offset = -1;

		while (packedLength > 0) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();

			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0: {
					mask = 9;
					break;
				}
				case 1: {
					mask = 65;
					break;
				}
				case 2: {
					mask = 7;
					break;
				}
				case 3: {
					mask = 28;
					break;
				}
				case 4: {
					mask = 27;
					break;
				}
				case 5: {
					mask = 93;
					break;
				}
				default: {
					mask = 24;
				}
				}

				chars[pos] = (char) (chars[pos] ^ (119 ^ mask));
				pos++;
			} while (pos < chars.length);

			decoded[count++] = new String(chars).intern();

			// each following chunk is prefixed by its length
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}

			break;
		}

		stringTable = decoded;
		stringCache = new String[3];
	}

	public ResolutionState(Map entries) {
		this(entries, null);
	}

	public ResolutionState(Map entries, TypeValue rest) {
		super(null);
		this.entries = entries;
		this.rest = rest;
	}

	@Override
	public ClassInfo getNode() {
		if (single != null)
			return single.getNode();

		return TypeValue.ROOT.getNode();
	}

	@Override
	public TypeValue getOther() {
		return null;
	}

	@Override
	public int depth() {
		return 1;
	}

	@Override
	public boolean isNull() {
		return false;
	}

	@Override
	boolean consumeChanged() {
		boolean result = changed;
		changed = false;

		return result;
	}

	@Override
	public boolean add(TypeValue other) {
		throw new UnsupportedOperationException(decryptString(10721, 21663));
	}

	public boolean merge(TypeValue other) {
		if (single != null)
			return other.add(single);
		if (TypeValue.ROOT.equals(other))
			return true;

		if (rest != null && !other.add(rest))
			rest = null;

		Map nodes = mergeEntriesWith(this, other);

		if (nodes.size() == 1 && rest == null) {
			this.single = TypeValue.forClass((ClassInfo) nodes.values().iterator().next());
			propagateSingle();

			return true;
		} else if (nodes.size() >= 1) {
			this.entries = nodes;
			propagateEntries();

			return true;
		} else if (rest != null) {
			this.single = rest;
			propagateSingle();

			return true;
		}

		return false;
	}

	private void propagateEntries() {
		ResolutionState next = link;
		while (next != null) {
			next.entries = entries;
			next.rest = rest;
			next = next.link;
		}
	}

	private void propagateSingle() {
		ResolutionState next = link;
		while (next != null) {
			next.single = single;
			next = next.link;
		}
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	private Map collectEntries(ResolutionState x) {
		Map nodes = new HashMap();
		Iterator iter = x.entries.values().iterator();

		while (iter.hasNext()) {
			ClassInfo node = (ClassInfo) iter.next();

			nodes.put(node.getName(), node);
			collectHierarchy(node, nodes);
		}

		return nodes;
	}

	private Map mergeEntries(ResolutionState x, ResolutionState y) {
		return commonEntries(collectEntries(x), collectEntries(y));
	}

	private Map mergeEntriesWith(ResolutionState x, TypeValue y) {
		return commonEntries(collectEntries(x), collectHierarchy(y.getNode(), null));
	}

	private boolean isAncestor(ResolutionState x) {
		while (x != null) {
			if (x == this)
				return true;
			x = x.link;
		}

		return false;
	}

	@Override
	public TypeValue intersect(TypeValue other) {
		boolean active = MemberRef.isActive();
		Map entries;

		// path taken while the shared flag is set
		if (active) {
			if (this == other)
				return NONE;

			ResolutionState state = (ResolutionState) other;
			entries = mergeEntries(state, this);
			link = state;
			entries = mergeEntriesWith(this, other);

			if (entries.size() != 1)
				changed = true;

			return this;
		}

		if (this == other)
			return this;
		if (other == ANY)
			return this;
		if (other == NONE)
			return NONE;
		if (other == null)
			return this;
		if (single != null)
			return single.intersect(other);

		if (rest != null) {
			TypeValue rest = this.rest.intersect(other);

			if (!rest.equals(this.rest) || rest.consumeChanged()) {
				this.rest = TypeValue.ROOT.equals(rest) ? null : rest;

				changed = true;
			}
		}

		if (other instanceof ResolutionState) {
			ResolutionState state = (ResolutionState) other;

			if (state.single != null) {
				entries = mergeEntriesWith(this, state.single);
			} else {
				entries = mergeEntries(state, this);

				if (!isAncestor(state))
					link = state;
			}
		} else {
			entries = mergeEntriesWith(this, other);
		}

		int size = entries.size();
		if (size < 1 || (size == 1 && rest == null)) {
			if (size == 1)
				this.single = TypeValue.forClass((ClassInfo) entries.values().iterator().next());
			else if (rest != null)
				this.single = this.rest;
			else
				this.single = TypeValue.ROOT;

			propagateSingle();

			return single;
		}

		if (entries.size() != this.entries.size()) {
			changed = true;
		} else if (!changed) {
			Iterator iter = entries.keySet().iterator();

			while (iter.hasNext()) {
				if (!this.entries.containsKey(iter.next()))
					changed = true;
			}
		}

		this.entries = entries;
		propagateEntries();

		return this;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ResolutionState))
			return false;

		ResolutionState o = (ResolutionState) other;

		if (single != null)
			return single.equals(o.single);
		if (o.single != null)
			return false;

		return entries.keySet().equals(o.entries.keySet());
	}

	@Override
	public String toString() {
		if (single != null)
			return single.toString();

		StringBuffer result = new StringBuffer("");

		Iterator iter = entries.keySet().iterator();
		while (iter.hasNext()) {
			result.append(iter.next());
			result.append(decryptString(10723, -26681));
		}

		result.setLength(result.length() - 2);

		if (rest != null) {
			result.append(decryptString(10720, -3678)).append(rest
					.toString());
		}

		result.append("");

		return result.toString();
	}

	private static String decryptString(int far, int ret) {
		int index = (far ^ 10721) & 65535;
		if (stringTable[index] == null)
			return "";  // the table is hidden and empty

		if (stringCache[index] != null)
			return stringCache[index];

		char[] chars = stringTable[index].toCharArray();

		int key = chars[0] & 255;
		switch (key) {
		case 0: {
			key = 167;
			break;
		}
		case 1: {
			key = 94;
			break;
		}
		case 2: {
			key = 53;
			break;
		}
		case 3: {
			key = 82;
			break;
		}
		case 4: {
			key = 227;
			break;
		}
		case 5: {
			key = 204;
			break;
		}
		case 6: {
			key = 81;
			break;
		}
		case 7: {
			key = 135;
			break;
		}
		case 8: {
			key = 57;
			break;
		}
		case 9: {
			key = 235;
			break;
		}
		case 10: {
			key = 180;
			break;
		}
		case 11: {
			key = 113;
			break;
		}
		case 12: {
			key = 145;
			break;
		}
		case 13: {
			key = 42;
			break;
		}
		case 14: {
			key = 119;
			break;
		}
		case 15: {
			key = 157;
			break;
		}
		case 16: {
			key = 199;
			break;
		}
		case 17: {
			key = 33;
			break;
		}
		case 18: {
			key = 98;
			break;
		}
		case 19: {
			key = 111;
			break;
		}
		case 20: {
			key = 125;
			break;
		}
		case 21: {
			key = 101;
			break;
		}
		case 22: {
			key = 34;
			break;
		}
		case 23: {
			key = 122;
			break;
		}
		case 24: {
			key = 106;
			break;
		}
		case 25: {
			key = 108;
			break;
		}
		case 26: {
			key = 20;
			break;
		}
		case 27: {
			key = 133;
			break;
		}
		case 28: {
			key = 92;
			break;
		}
		case 29: {
			key = 114;
			break;
		}
		case 30: {
			key = 27;
			break;
		}
		case 31: {
			key = 225;
			break;
		}
		case 32: {
			key = 152;
			break;
		}
		case 33: {
			key = 45;
			break;
		}
		case 34: {
			key = 169;
			break;
		}
		case 35: {
			key = 147;
			break;
		}
		case 36: {
			key = 134;
			break;
		}
		case 37: {
			key = 25;
			break;
		}
		case 38: {
			key = 71;
			break;
		}
		case 39: {
			key = 139;
			break;
		}
		case 40: {
			key = 61;
			break;
		}
		case 41: {
			key = 189;
			break;
		}
		case 42: {
			key = 240;
			break;
		}
		case 43: {
			key = 174;
			break;
		}
		case 44: {
			key = 117;
			break;
		}
		case 45: {
			key = 183;
			break;
		}
		case 46: {
			key = 253;
			break;
		}
		case 47: {
			key = 68;
			break;
		}
		case 48: {
			key = 193;
			break;
		}
		case 49: {
			key = 137;
			break;
		}
		case 50: {
			key = 241;
			break;
		}
		case 51: {
			key = 40;
			break;
		}
		case 52: {
			key = 210;
			break;
		}
		case 53: {
			key = 220;
			break;
		}
		case 54: {
			key = 87;
			break;
		}
		case 55: {
			key = 28;
			break;
		}
		case 56: {
			key = 73;
			break;
		}
		case 57: {
			key = 255;
			break;
		}
		case 58: {
			key = 15;
			break;
		}
		case 59: {
			key = 144;
			break;
		}
		case 60: {
			key = 91;
			break;
		}
		case 61: {
			key = 35;
			break;
		}
		case 62: {
			key = 99;
			break;
		}
		case 63: {
			key = 24;
			break;
		}
		case 64: {
			key = 149;
			break;
		}
		case 65: {
			key = 121;
			break;
		}
		case 66: {
			key = 190;
			break;
		}
		case 67: {
			key = 118;
			break;
		}
		case 68: {
			key = 14;
			break;
		}
		case 69: {
			key = 5;
			break;
		}
		case 70: {
			key = 112;
			break;
		}
		case 71: {
			key = 18;
			break;
		}
		case 72: {
			key = 184;
			break;
		}
		case 73: {
			key = 105;
			break;
		}
		case 74: {
			key = 246;
			break;
		}
		case 75: {
			key = 156;
			break;
		}
		case 76: {
			key = 187;
			break;
		}
		case 77: {
			key = 96;
			break;
		}
		case 78: {
			key = 36;
			break;
		}
		case 79: {
			key = 162;
			break;
		}
		case 80: {
			key = 9;
			break;
		}
		case 81: {
			key = 151;
			break;
		}
		case 82: {
			key = 116;
			break;
		}
		case 83: {
			key = 221;
			break;
		}
		case 84: {
			key = 242;
			break;
		}
		case 85: {
			key = 21;
			break;
		}
		case 86: {
			key = 159;
			break;
		}
		case 87: {
			key = 142;
			break;
		}
		case 88: {
			key = 153;
			break;
		}
		case 89: {
			key = 37;
			break;
		}
		case 90: {
			key = 171;
			break;
		}
		case 91: {
			key = 234;
			break;
		}
		case 92: {
			key = 4;
			break;
		}
		case 93: {
			key = 211;
			break;
		}
		case 94: {
			key = 181;
			break;
		}
		case 95: {
			key = 148;
			break;
		}
		case 96: {
			key = 168;
			break;
		}
		case 97: {
			key = 84;
			break;
		}
		case 98: {
			key = 7;
			break;
		}
		case 99: {
			key = 8;
			break;
		}
		case 100: {
			key = 2;
			break;
		}
		case 101: {
			key = 127;
			break;
		}
		case 102: {
			key = 11;
			break;
		}
		case 103: {
			key = 163;
			break;
		}
		case 104: {
			key = 26;
			break;
		}
		case 105: {
			key = 12;
			break;
		}
		case 106: {
			key = 58;
			break;
		}
		case 107: {
			key = 195;
			break;
		}
		case 108: {
			key = 97;
			break;
		}
		case 109: {
			key = 109;
			break;
		}
		case 110: {
			key = 141;
			break;
		}
		case 111: {
			key = 224;
			break;
		}
		case 112: {
			key = 16;
			break;
		}
		case 113: {
			key = 55;
			break;
		}
		case 114: {
			key = 226;
			break;
		}
		case 115: {
			key = 250;
			break;
		}
		case 116: {
			key = 237;
			break;
		}
		case 117: {
			key = 247;
			break;
		}
		case 118: {
			key = 130;
			break;
		}
		case 119: {
			key = 47;
			break;
		}
		case 120: {
			key = 132;
			break;
		}
		case 121: {
			key = 75;
			break;
		}
		case 122: {
			key = 233;
			break;
		}
		case 123: {
			key = 22;
			break;
		}
		case 124: {
			key = 218;
			break;
		}
		case 125: {
			key = 166;
			break;
		}
		case 126: {
			key = 207;
			break;
		}
		case 127: {
			key = 79;
			break;
		}
		case 128: {
			key = 90;
			break;
		}
		case 129: {
			key = 185;
			break;
		}
		case 130: {
			key = 158;
			break;
		}
		case 131: {
			key = 51;
			break;
		}
		case 132: {
			key = 29;
			break;
		}
		case 133: {
			key = 23;
			break;
		}
		case 134: {
			key = 88;
			break;
		}
		case 135: {
			key = 228;
			break;
		}
		case 136: {
			key = 17;
			break;
		}
		case 137: {
			key = 243;
			break;
		}
		case 138: {
			key = 192;
			break;
		}
		case 139: {
			key = 252;
			break;
		}
		case 140: {
			key = 216;
			break;
		}
		case 141: {
			key = 72;
			break;
		}
		case 142: {
			key = 249;
			break;
		}
		case 143: {
			key = 205;
			break;
		}
		case 144: {
			key = 217;
			break;
		}
		case 145: {
			key = 63;
			break;
		}
		case 146: {
			key = 251;
			break;
		}
		case 147: {
			key = 198;
			break;
		}
		case 148: {
			key = 161;
			break;
		}
		case 149: {
			key = 206;
			break;
		}
		case 150: {
			key = 202;
			break;
		}
		case 151: {
			key = 126;
			break;
		}
		case 152: {
			key = 232;
			break;
		}
		case 153: {
			key = 10;
			break;
		}
		case 154: {
			key = 50;
			break;
		}
		case 155: {
			key = 164;
			break;
		}
		case 156: {
			key = 62;
			break;
		}
		case 157: {
			key = 32;
			break;
		}
		case 158: {
			key = 223;
			break;
		}
		case 159: {
			key = 143;
			break;
		}
		case 160: {
			key = 77;
			break;
		}
		case 161: {
			key = 67;
			break;
		}
		case 162: {
			key = 197;
			break;
		}
		case 163: {
			key = 179;
			break;
		}
		case 164: {
			key = 129;
			break;
		}
		case 165: {
			key = 93;
			break;
		}
		case 166: {
			key = 85;
			break;
		}
		case 167: {
			key = 54;
			break;
		}
		case 168: {
			key = 203;
			break;
		}
		case 169: {
			key = 41;
			break;
		}
		case 170: {
			key = 213;
			break;
		}
		case 171: {
			key = 89;
			break;
		}
		case 172: {
			key = 115;
			break;
		}
		case 173: {
			key = 186;
			break;
		}
		case 174: {
			key = 69;
			break;
		}
		case 175: {
			key = 66;
			break;
		}
		case 176: {
			key = 86;
			break;
		}
		case 177: {
			key = 208;
			break;
		}
		case 178: {
			key = 76;
			break;
		}
		case 179: {
			key = 48;
			break;
		}
		case 180: {
			key = 123;
			break;
		}
		case 181: {
			key = 239;
			break;
		}
		case 182: {
			key = 209;
			break;
		}
		case 183: {
			key = 154;
			break;
		}
		case 184: {
			key = 178;
			break;
		}
		case 185: {
			key = 124;
			break;
		}
		case 186: {
			key = 170;
			break;
		}
		case 187: {
			key = 60;
			break;
		}
		case 188: {
			key = 78;
			break;
		}
		case 189: {
			key = 175;
			break;
		}
		case 190: {
			key = 110;
			break;
		}
		case 191: {
			key = 104;
			break;
		}
		case 192: {
			key = 52;
			break;
		}
		case 193: {
			key = 39;
			break;
		}
		case 194: {
			key = 231;
			break;
		}
		case 195: {
			key = 64;
			break;
		}
		case 196: {
			key = 0;
			break;
		}
		case 197: {
			key = 131;
			break;
		}
		case 198: {
			key = 222;
			break;
		}
		case 199: {
			key = 238;
			break;
		}
		case 200: {
			key = 38;
			break;
		}
		case 201: {
			key = 30;
			break;
		}
		case 202: {
			key = 248;
			break;
		}
		case 203: {
			key = 172;
			break;
		}
		case 204: {
			key = 59;
			break;
		}
		case 205: {
			key = 155;
			break;
		}
		case 206: {
			key = 196;
			break;
		}
		case 207: {
			key = 44;
			break;
		}
		case 208: {
			key = 74;
			break;
		}
		case 209: {
			key = 150;
			break;
		}
		case 210: {
			key = 201;
			break;
		}
		case 211: {
			key = 107;
			break;
		}
		case 212: {
			key = 56;
			break;
		}
		case 213: {
			key = 6;
			break;
		}
		case 214: {
			key = 229;
			break;
		}
		case 215: {
			key = 102;
			break;
		}
		case 216: {
			key = 244;
			break;
		}
		case 217: {
			key = 215;
			break;
		}
		case 218: {
			key = 177;
			break;
		}
		case 219: {
			key = 191;
			break;
		}
		case 220: {
			key = 83;
			break;
		}
		case 221: {
			key = 65;
			break;
		}
		case 222: {
			key = 212;
			break;
		}
		case 223: {
			key = 194;
			break;
		}
		case 224: {
			key = 49;
			break;
		}
		case 225: {
			key = 13;
			break;
		}
		case 226: {
			key = 103;
			break;
		}
		case 227: {
			key = 120;
			break;
		}
		case 228: {
			key = 214;
			break;
		}
		case 229: {
			key = 19;
			break;
		}
		case 230: {
			key = 80;
			break;
		}
		case 231: {
			key = 43;
			break;
		}
		case 232: {
			key = 176;
			break;
		}
		case 233: {
			key = 136;
			break;
		}
		case 234: {
			key = 70;
			break;
		}
		case 235: {
			key = 160;
			break;
		}
		case 236: {
			key = 230;
			break;
		}
		case 237: {
			key = 140;
			break;
		}
		case 238: {
			key = 100;
			break;
		}
		case 239: {
			key = 1;
			break;
		}
		case 240: {
			key = 173;
			break;
		}
		case 241: {
			key = 182;
			break;
		}
		case 242: {
			key = 95;
			break;
		}
		case 243: {
			key = 128;
			break;
		}
		case 244: {
			key = 138;
			break;
		}
		case 245: {
			key = 200;
			break;
		}
		case 246: {
			key = 46;
			break;
		}
		case 247: {
			key = 31;
			break;
		}
		case 248: {
			key = 254;
			break;
		}
		case 249: {
			key = 236;
			break;
		}
		case 250: {
			key = 188;
			break;
		}
		case 251: {
			key = 219;
			break;
		}
		case 252: {
			key = 3;
			break;
		}
		case 253: {
			key = 245;
			break;
		}
		case 254: {
			key = 146;
			break;
		}
		default: {
			key = 165;
		}
		}

		int k1 = ret & 255;
		k1 -= key;
		if (k1 < 0)
			k1 += 256;
		int k2 = (ret & 65535) >>> 8;
		k2 -= key;
		if (k2 < 0)
			k2 += 256;

		for (int i = 0; i < chars.length; i++)
			if (i % 2 == 0) {
				chars[i] ^= k1;
				k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 255;
			} else {
				chars[i] ^= k2;
				k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 255;
			}

		stringCache[index] = new String(chars).intern();

		return stringCache[index];
	}
}
