/*
 * Models one named attribute from a class file: a constant-pool index for its name plus its raw
 * body bytes, which it can read, write, copy and measure. readAttribute reads the name index from
 * the stream and matches the name against a 23-entry table of names that are unpacked in the
 * static initializer and decoded lazily by decode. A match builds the matching subclass; any other
 * name falls back to a generic Attribute that keeps the body bytes as they are. Static helpers
 * apply find, remove, write, copy, rename, resolve and mapping operations to whole attribute
 * lists.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Base class for all Attribute objects. When a class loads a class file, it can parse the Attributes whose
 * data it understands, and treat any it does not know as generic Attributes.
 */
public class Attribute
{
	/**
	 * Constant-pool index of this attribute's name, written back unchanged by write as the
	 * two-byte header field.
	 */
	int nameIndex;
	/**
	 * Body bytes without the six-byte header; getLength, write and copy all dereference it, so it
	 * must be non-null before they run.
	 */
	byte[] data;
	protected ConstantPool pool;

	/**
	 * Process-wide flag shared by every Attribute; the static initializer resets it to false when
	 * the class loads.
	 */
	private static boolean enabled;

	/**
	 * Packed name entries, one slot per name, filled by the static initializer and read only
	 * through decode.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of decoded names, parallel to encodedStrings, so each slot is decoded at most once.
	 */
	private static final String[] decodedStrings;

	// Decodes one of the packed attribute names on first use and caches it.
	private static String decode(int index, int key)
	{
		// The slot is index XOR 0xF10 kept to 16 bits, e.g. 3859 (0xF13) maps to slot 3 and 3840
		// (0xF00) to slot 0; readAttribute passes 23 indices from 3840 to 3870 whose slots all
		// fall in 0..22.
		if (encodedStrings[((index ^ 0xF10) & 0xFFFF)] == null)
			return "";  // the table is hidden and empty
		if (decodedStrings[((index ^ 0xF10) & 0xFFFF)] == null)
		{
			// The first character of the packed entry selects a starting byte from the switch
			// below; every value 0..255 has a case, with 255 landing on the default.
			int i = 0;
			char[] chars = encodedStrings[((index ^ 0xF10) & 0xFFFF)].toCharArray();
			switch (chars[0] & 0xFF)
			{
				case 0: 
					i = 176; break;
				case 1: 
					i = 132; break;
				case 2: 
					i = 249; break;
				case 3: 
					i = 60; break;
				case 4: 
					i = 149; break;
				case 5: 
					i = 220; break;
				case 6: 
					i = 168; break;
				case 7: 
					i = 108; break;
				case 8: 
					i = 83; break;
				case 9: 
					i = 131; break;
				case 10: 
					i = 52; break;
				case 11: 
					i = 223; break;
				case 12: 
					i = 9; break;
				case 13: 
					i = 80; break;
				case 14: 
					i = 254; break;
				case 15: 
					i = 166; break;
				case 16: 
					i = 141; break;
				case 17: 
					i = 29; break;
				case 18: 
					i = 99; break;
				case 19: 
					i = 0; break;
				case 20: 
					i = 215; break;
				case 21: 
					i = 56; break;
				case 22: 
					i = 7; break;
				case 23: 
					i = 117; break;
				case 24: 
					i = 122; break;
				case 25: 
					i = 225; break;
				case 26: 
					i = 110; break;
				case 27: 
					i = 175; break;
				case 28: 
					i = 222; break;
				case 29: 
					i = 53; break;
				case 30: 
					i = 250; break;
				case 31: 
					i = 100; break;
				case 32: 
					i = 13; break;
				case 33: 
					i = 102; break;
				case 34: 
					i = 173; break;
				case 35: 
					i = 213; break;
				case 36: 
					i = 172; break;
				case 37: 
					i = 234; break;
				case 38: 
					i = 116; break;
				case 39: 
					i = 19; break;
				case 40: 
					i = 92; break;
				case 41: 
					i = 167; break;
				case 42: 
					i = 47; break;
				case 43: 
					i = 127; break;
				case 44: 
					i = 27; break;
				case 45: 
					i = 20; break;
				case 46: 
					i = 90; break;
				case 47: 
					i = 89; break;
				case 48: 
					i = 202; break;
				case 49: 
					i = 142; break;
				case 50: 
					i = 171; break;
				case 51: 
					i = 230; break;
				case 52: 
					i = 129; break;
				case 53: 
					i = 180; break;
				case 54: 
					i = 200; break;
				case 55: 
					i = 197; break;
				case 56: 
					i = 144; break;
				case 57: 
					i = 55; break;
				case 58: 
					i = 240; break;
				case 59: 
					i = 95; break;
				case 60: 
					i = 162; break;
				case 61: 
					i = 159; break;
				case 62: 
					i = 36; break;
				case 63: 
					i = 118; break;
				case 64: 
					i = 157; break;
				case 65: 
					i = 31; break;
				case 66: 
					i = 75; break;
				case 67: 
					i = 138; break;
				case 68: 
					i = 224; break;
				case 69: 
					i = 37; break;
				case 70: 
					i = 68; break;
				case 71: 
					i = 85; break;
				case 72: 
					i = 207; break;
				case 73: 
					i = 30; break;
				case 74: 
					i = 73; break;
				case 75: 
					i = 243; break;
				case 76: 
					i = 10; break;
				case 77: 
					i = 39; break;
				case 78: 
					i = 93; break;
				case 79: 
					i = 64; break;
				case 80: 
					i = 209; break;
				case 81: 
					i = 139; break;
				case 82: 
					i = 2; break;
				case 83: 
					i = 32; break;
				case 84: 
					i = 182; break;
				case 85: 
					i = 153; break;
				case 86: 
					i = 54; break;
				case 87: 
					i = 183; break;
				case 88: 
					i = 189; break;
				case 89: 
					i = 151; break;
				case 90: 
					i = 140; break;
				case 91: 
					i = 58; break;
				case 92: 
					i = 18; break;
				case 93: 
					i = 104; break;
				case 94: 
					i = 237; break;
				case 95: 
					i = 136; break;
				case 96: 
					i = 143; break;
				case 97: 
					i = 186; break;
				case 98: 
					i = 38; break;
				case 99: 
					i = 154; break;
				case 100: 
					i = 146; break;
				case 101: 
					i = 46; break;
				case 102: 
					i = 21; break;
				case 103: 
					i = 214; break;
				case 104: 
					i = 211; break;
				case 105: 
					i = 203; break;
				case 106: 
					i = 128; break;
				case 107: 
					i = 150; break;
				case 108: 
					i = 43; break;
				case 109: 
					i = 26; break;
				case 110: 
					i = 170; break;
				case 111: 
					i = 91; break;
				case 112: 
					i = 201; break;
				case 113: 
					i = 196; break;
				case 114: 
					i = 188; break;
				case 115: 
					i = 106; break;
				case 116: 
					i = 235; break;
				case 117: 
					i = 125; break;
				case 118: 
					i = 96; break;
				case 119: 
					i = 190; break;
				case 120: 
					i = 194; break;
				case 121: 
					i = 40; break;
				case 122: 
					i = 33; break;
				case 123: 
					i = 57; break;
				case 124: 
					i = 191; break;
				case 125: 
					i = 216; break;
				case 126: 
					i = 228; break;
				case 127: 
					i = 45; break;
				case 128: 
					i = 8; break;
				case 129: 
					i = 121; break;
				case 130: 
					i = 124; break;
				case 131: 
					i = 61; break;
				case 132: 
					i = 137; break;
				case 133: 
					i = 66; break;
				case 134: 
					i = 221; break;
				case 135: 
					i = 212; break;
				case 136: 
					i = 218; break;
				case 137: 
					i = 239; break;
				case 138: 
					i = 126; break;
				case 139: 
					i = 48; break;
				case 140: 
					i = 42; break;
				case 141: 
					i = 71; break;
				case 142: 
					i = 177; break;
				case 143: 
					i = 219; break;
				case 144: 
					i = 145; break;
				case 145: 
					i = 199; break;
				case 146: 
					i = 206; break;
				case 147: 
					i = 105; break;
				case 148: 
					i = 28; break;
				case 149: 
					i = 130; break;
				case 150: 
					i = 232; break;
				case 151: 
					i = 187; break;
				case 152: 
					i = 22; break;
				case 153: 
					i = 134; break;
				case 154: 
					i = 120; break;
				case 155: 
					i = 184; break;
				case 156: 
					i = 88; break;
				case 157: 
					i = 253; break;
				case 158: 
					i = 24; break;
				case 159: 
					i = 87; break;
				case 160: 
					i = 112; break;
				case 161: 
					i = 74; break;
				case 162: 
					i = 11; break;
				case 163: 
					i = 248; break;
				case 164: 
					i = 97; break;
				case 165: 
					i = 208; break;
				case 166: 
					i = 242; break;
				case 167: 
					i = 3; break;
				case 168: 
					i = 113; break;
				case 169: 
					i = 244; break;
				case 170: 
					i = 77; break;
				case 171: 
					i = 174; break;
				case 172: 
					i = 84; break;
				case 173: 
					i = 119; break;
				case 174: 
					i = 123; break;
				case 175: 
					i = 181; break;
				case 176: 
					i = 210; break;
				case 177: 
					i = 86; break;
				case 178: 
					i = 1; break;
				case 179: 
					i = 79; break;
				case 180: 
					i = 44; break;
				case 181: 
					i = 50; break;
				case 182: 
					i = 133; break;
				case 183: 
					i = 233; break;
				case 184: 
					i = 63; break;
				case 185: 
					i = 16; break;
				case 186: 
					i = 204; break;
				case 187: 
					i = 229; break;
				case 188: 
					i = 152; break;
				case 189: 
					i = 161; break;
				case 190: 
					i = 35; break;
				case 191: 
					i = 5; break;
				case 192: 
					i = 12; break;
				case 193: 
					i = 198; break;
				case 194: 
					i = 59; break;
				case 195: 
					i = 23; break;
				case 196: 
					i = 217; break;
				case 197: 
					i = 165; break;
				case 198: 
					i = 78; break;
				case 199: 
					i = 67; break;
				case 200: 
					i = 236; break;
				case 201: 
					i = 160; break;
				case 202: 
					i = 6; break;
				case 203: 
					i = 252; break;
				case 204: 
					i = 205; break;
				case 205: 
					i = 41; break;
				case 206: 
					i = 231; break;
				case 207: 
					i = 193; break;
				case 208: 
					i = 251; break;
				case 209: 
					i = 70; break;
				case 210: 
					i = 148; break;
				case 211: 
					i = 169; break;
				case 212: 
					i = 4; break;
				case 213: 
					i = 94; break;
				case 214: 
					i = 164; break;
				case 215: 
					i = 238; break;
				case 216: 
					i = 135; break;
				case 217: 
					i = 246; break;
				case 218: 
					i = 101; break;
				case 219: 
					i = 226; break;
				case 220: 
					i = 147; break;
				case 221: 
					i = 245; break;
				case 222: 
					i = 69; break;
				case 223: 
					i = 82; break;
				case 224: 
					i = 76; break;
				case 225: 
					i = 241; break;
				case 226: 
					i = 158; break;
				case 227: 
					i = 179; break;
				case 228: 
					i = 17; break;
				case 229: 
					i = 72; break;
				case 230: 
					i = 65; break;
				case 231: 
					i = 109; break;
				case 232: 
					i = 34; break;
				case 233: 
					i = 155; break;
				case 234: 
					i = 185; break;
				case 235: 
					i = 111; break;
				case 236: 
					i = 227; break;
				case 237: 
					i = 115; break;
				case 238: 
					i = 25; break;
				case 239: 
					i = 255; break;
				case 240: 
					i = 114; break;
				case 241: 
					i = 178; break;
				case 242: 
					i = 62; break;
				case 243: 
					i = 163; break;
				case 244: 
					i = 103; break;
				case 245: 
					i = 107; break;
				case 246: 
					i = 51; break;
				case 247: 
					i = 195; break;
				case 248: 
					i = 49; break;
				case 249: 
					i = 81; break;
				case 250: 
					i = 98; break;
				case 251: 
					i = 156; break;
				case 252: 
					i = 192; break;
				case 253: 
					i = 247; break;
				case 254: 
					i = 14; break;
				default: 
					i = 15;
			}
			// Two rolling keys are derived from the key argument: m from its low byte and n from
			// its second byte, each minus the table byte modulo 256, e.g. key 11360 (0x2C60) gives
			// bytes 96 and 44 before the subtraction.
			int k = i;
			int m = (key & 0xFF) - k;
			if (m < 0) {
				m += 256;
			}
			int n = ((key & 0xFFFF) >>> 8) - k;
			if (n < 0) {
				n += 256;
			}
			// Characters at even positions are unmasked with m and those at odd positions with n;
			// after each character its key is rotated right by three bits within a byte and XORed
			// with the character just produced, so every output depends on the ones before it at
			// the same parity.
			for (int j = 0; j < chars.length; j++) {
				if (j % 2 == 0)
				{
					chars[j] = ((char)(chars[j] ^ m));
					m = (m >>> 3 | m << 5 & 0xFF);
					m = (m ^ chars[j]) & 0xFF;
				}
				else
				{
					chars[j] = ((char)(chars[j] ^ n));
					n = (n >>> 3 | n << 5 & 0xFF);
					n = (n ^ chars[j]) & 0xFF;
				}
			}
			// Interning lets the decoded names be compared by identity as well as with equals.
			decodedStrings[((index ^ 0xF10) & 0xFFFF)] = new String(chars).intern();
		}
		return decodedStrings[((index ^ 0xF10) & 0xFFFF)];
	}

	// Unpacks the attribute names from two length-prefixed packed strings.
	static {
		// The array has 23 slots, matching decodedStrings and the slots reached through decode.
		String[] strings = new String[23];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Each packed string is a run of chunks: the first chunk's length is set here and every
		// later chunk is preceded by a character holding its length.
		char chunkLength = '\n';
		// Class loading always leaves the shared flag cleared, whatever value it held earlier.
		setEnabled(false);
		int key = 18;
		boolean secondPart = false;
		// pos starts at -1 so that ++pos in the substring call moves onto the first body
		// character, e.g. a first chunk of 10 covers indices 0..9 and pos then lands on the length
		// character at index 10.
		int pos = -1;
		while (packedLength > 0)
		{
			char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				// Each character is XORed with the current key combined with a seven-character
				// mask cycled by position.
				chars[j] = ((char)(chars[j] ^ (key ^ "^e|\016~>O".charAt(j % 7))));
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			// Past the chunk, pos points at the next length character; if that is still inside the
			// string, the loop reads it and unpacks the next chunk.
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			// After the first packed string is used up, the loop restarts on the second with its
			// own initial chunk length and key; secondPart ends the loop once both have been
			// consumed.
			packed = "";
			packedLength = "".length();
			chunkLength = '\t';
			pos = -1;
			key = 13;
			secondPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[23];
	}

	/**
	 * @param pool
	 *            a ConstantPool containing the constants for the Attribute.
	 */
	protected Attribute(ConstantPool pool, String name)
	{
		// Delegates with a null body, so data stays null until setData or a subclass sets it.
		this(pool, name, (byte[]) null);
	}

	/**
	 * Public constructor used for unparsed Attributes.
	 */
	public Attribute(ConstantPool pool, String name, byte[] data)
	{
		// The name is converted to its constant-pool index through the pool's indexOf.
		this(pool, pool.indexOf(name), data);
	}

	protected Attribute(ConstantPool pool, int nameIndex, byte[] data)
	{
		this.pool = pool;
		this.nameIndex = nameIndex;
		this.data = data;
	}

	/**
	 * Reads the four-byte length and then the body; the two-byte name index has already been
	 * consumed by the caller.
	 */
	protected Attribute(ConstantPool pool, int nameIndex, DataInputStream in) throws IOException
	{
		this.pool = pool;
		this.nameIndex = nameIndex;
		int length = in.readInt();
		// A u4 length of 2^31 or more reads as a negative int, so such lengths are rejected before
		// any allocation.
		if (length < 0)
			throw new IOException("Invalid attribute length: " + length);
		try
		{
			data = readData(in, length);
		}
		catch (IOException ex)
		{
			throw wrapException(ex);
		}
	}

	// Reads the attribute body in chunks so storage grows only with the bytes actually present.
	private static byte[] readData(DataInputStream in, int length) throws IOException
	{
		final int chunk = 8192;
		if (length <= chunk)
		{
			byte[] bytes = new byte[length];
			// A zero length skips the read and yields an empty array.
			if (length > 0)
				in.readFully(bytes);
			return bytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = length;
		while (remaining > 0)
		{
			int n = Math.min(remaining, buf.length);
			in.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Create a new Attribute by reading it from the class file.
	 */
	public static Attribute readAttribute(ConstantPool pool, DataInputStream in) throws IOException
	{
		// Read the name of the Attribute and decide what sort of Attribute it is.
		// Names are first grouped by their first character, then compared in full.
		int nameIndex = in.readUnsignedShort();
		String name = pool.getString(nameIndex);
		// charAt(0) throws on an empty name, so every attribute name is expected to have at least
		// one character.
		char first = name.charAt(0);
		// Names are split into ranges by first character (below 'E', 'E' to 'L', 'M' to 'R', and
		// 'S' or above) so that each name is compared only with candidates from its own range.
		if (first < 'M')
		{
			if (first < 'E')
			{
				if (name.equals(decode(3859, -832)))
				{
					try { return new NamedAttribute3(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3857, -31655)))
				{
					try { return new NamedAttribute1(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3860, 11360)))
				{
					try { return new CodeAttribute(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3843, 16549)))
				{
					try { return new NamedAttribute19(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3846, 30480)))
				{
					try { return new NamedAttribute22(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
			}
			else
			{
				if (name.equals(decode(3867, -1075)))
				{
					try { return new NamedAttribute11(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3868, 4834)))
				{
					try { return new NamedAttribute12(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3840, -6611)))
				{
					try { return new NamedAttribute16(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3841, -32521)))
				{
					try { return new NamedAttribute17(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3870, -10780)))
				{
					try { return new NamedAttribute14(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
				else if (name.equals(decode(3861, 4036)))
				{
					try { return new NamedAttribute5(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
				}
			}
		}
		else if (first < 'S')
		{
			if (name.equals(decode(3866, -6232)))
			{
				try { return new NamedAttribute10(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
			else if (name.equals(decode(3871, -306)) || name.equals(decode(3869, -24286)))
			{
				try { return new NamedAttribute15(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
			else if (name.equals(decode(3844, 12962)) || name.equals(decode(3865, 7531)))
			{
				try { return new NamedAttribute20(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
			else if (name.equals(decode(3858, -32697)) || name.equals(decode(3864, -25527)))
			{
				try { return new NamedAttribute2(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
		}
		else
		{
			if (name.equals(decode(3845, -27635)))
			{
				try { return new NamedAttribute21(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
			else if (name.equals(decode(3856, 8832)))
			{
				try { return new StackMapTable(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
			else if (name.equals(decode(3862, -31730)))
			{
				try { return new CodeBlock(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
			else if (name.equals(decode(3863, 15719)))
			{
				try { return new NamedAttribute7(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
			else if (name.equals(decode(3842, 10984)))
			{
				try { return new NamedAttribute18(pool, nameIndex, in); } catch (IOException ex) { throw wrapException(ex); }
			}
		}

		// A name matching no entry, including one in a range whose comparisons all fail, is kept
		// as a generic Attribute with its body unparsed.
		return new Attribute(pool, nameIndex, in);
	}

	/**
	 * Get the name of this Attribute.
	 */
	public String getName()
	{
		return pool.getString(nameIndex);
	}

	/**
	 * Get the ConstantPool used for this Attribute.
	 */
	public ConstantPool getPool()
	{
		return pool;
	}

	/**
	 * Get the length of this Attribute in bytes, including its 6-byte header.
	 */
	public int getLength()
	{
		// The six bytes are the two-byte name index and the four-byte length written by write,
		// e.g. a 10-byte body gives 16.
		return data.length + 6;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public Attribute copy(ConstantPool pool, Map classMap)
	{
		// Copies the body into a fresh array so that the copy and the source do not share bytes.
		byte[] orig = data;

		byte[] copiedData = new byte[orig.length];
		int count = orig.length;
		try
		{
			for (int i = 0; i < count; i++)
				copiedData[i] = orig[i];
		}
		catch (ParseError ex)
		{
			throw wrapException(ex);
		}
		// The new attribute looks up its name index in the target pool, so the name must be
		// findable there through indexOf.
		return new Attribute(pool, getName(), copiedData);
	}

	public void write(DataOutputStream out) throws IOException
	{
		try
		{
			// Writes the same layout that the stream constructor reads: u2 name index, u4 length,
			// then the body.
			out.writeShort(nameIndex);
			out.writeInt(data.length);
			// An empty body writes only the six-byte header.
			if (data.length > 0)
				out.write(data);
		}
		catch (IOException ex)
		{
			throw wrapException(ex);
		}
	}

	/**
	 * Sums getLength over the list, so each element's six-byte header is included, e.g. bodies of
	 * 4 and 10 bytes give 26.
	 */
	static int totalLength(ArrayList attributes)
	{
		int total = 0;
		int count = attributes.size();
		for (int i = 0; i < count; i++)
			total += ((Attribute) attributes.get(i)).getLength();
		return total;
	}

	/**
	 * Returns the first attribute whose name equals the argument, or null when the list is null or
	 * nothing matches.
	 */
	static Attribute findByName(ArrayList attributes, String name)
	{
		if (attributes == null)
			return null;
		ListIterator i = attributes.listIterator();
		while (i.hasNext())
		{
			Attribute a = (Attribute) i.next();
			if (a.getName().equals(name))
				return a;
		}
		return null;
	}

	/**
	 * Removes every attribute with the given name, not only the first, and returns the last one
	 * removed, or null if none matched; it synchronizes on the Attribute class.
	 */
	static synchronized Attribute removeByName(ArrayList attributes, String name)
	{
		if (attributes == null)
			return null;
		Attribute found = null;
		ListIterator i = attributes.listIterator();
		while (i.hasNext())
		{
			Attribute a = (Attribute) i.next();
			if (a.getName().equals(name))
			{
				found = a;
				i.remove();
			}
		}
		return found;
	}

	/**
	 * Writes the attributes in list order; a null list writes nothing.
	 */
	static void writeAll(ArrayList attributes, DataOutputStream out)
			throws IOException
	{
		if (attributes == null)
			return ;
		int count = attributes.size();
		for (int i = 0; i < count; i++)
			((Attribute) attributes.get(i)).write(out);
	}

	/**
	 * Builds a new list of copies bound to the given pool, passing a null class map to each copy;
	 * a null list gives null.
	 */
	static ArrayList copyAll(ArrayList attributes, ConstantPool pool)
	{
		if (attributes == null)
			return null;
		ArrayList copy = new ArrayList();
		int count = attributes.size();
		for (int i = 0; i < count; i++)
			copy.add(((Attribute) attributes.get(i)).copy(pool, null));
		return copy;
	}

	/**
	 * Does nothing in this class; renameAll calls it on every element of a list.
	 */
	void renameReference(String originalName, String newName)
	{
	}

	/**
	 * Does nothing in this class; resolveAll calls it on every element of a list.
	 */
	void resolveReferences(Map classMap)
	{
	}

	/**
	 * Unlike writeAll and copyAll, this and the next two list helpers have no null check, so they
	 * need a non-null list.
	 */
	static void renameAll(List attributes, String originalName, String newName)
	{
		Iterator i = attributes.iterator();
		while (i.hasNext())
			((Attribute) i.next()).renameReference(originalName, newName);
	}

	static void resolveAll(List attributes, Map classMap)
	{
		for (Iterator i = attributes.iterator(); i.hasNext();)
			((Attribute) i.next()).resolveReferences(classMap);
	}

	/**
	 * Does nothing in this class; applyAll calls it on every element of a list.
	 */
	void applyMapping(Map nameMap)
	{
	}

	static void applyAll(List attributes, Map nameMap)
	{
		for (Iterator i = attributes.iterator(); i.hasNext();)
			((Attribute) i.next()).applyMapping(nameMap);
	}

	/**
	 * Sets the shared static flag, which affects every Attribute at once.
	 */
	public static void setEnabled(boolean enabled)
	{
		Attribute.enabled = enabled;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static boolean isDisabled()
	{
		return !isEnabled();
	}

	/**
	 * Returns its argument unchanged, so each catch block that uses it rethrows the original
	 * exception.
	 */
	private static <T extends Exception> T wrapException(T e){ return e; }
}
