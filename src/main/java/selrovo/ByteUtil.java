/*
 * Big-endian reads and writes of two- and four-byte operands in a byte array.
 */
package selrovo;

final class ByteUtil
{
    static void write16bit(int value, byte[] code, int index)
    {
        code[index] = (byte) (value >>> 8);
        code[index + 1] = (byte) value;
    }

    static int readU16(byte[] code, int index)
    {
        return ((code[index] & 0xff) << 8) | (code[index + 1] & 0xff);
    }

    static int readS16(byte[] code, int index)
    {
        // The short cast sign-extends: bytes FF FB give -5.
        return (short) readU16(code, index);
    }

    static int readS32(byte[] code, int index)
    {
        return (readU16(code, index) << 16) | readU16(code, index + 2);
    }
}
