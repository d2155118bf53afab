/*
 * Walks a code array one instruction at a time: next returns the opcode's position and moves past
 * the instruction by its length, which comes from a fixed table or, for wide and the two switches,
 * from their operands. A bad opcode, or an instruction running past the end, raises
 * BytecodeException.
 */
package selrovo;

/** Steps through the instructions of a method's code. */
public class InstructionStream
{
    private final byte[] code;
    private int pos;

    InstructionStream(byte[] code)
    {
        this.code = code;
    }

    public boolean hasNext()
    {
        return pos < code.length;
    }

    /** The index of the next instruction's opcode. */
    public int next()
        throws BytecodeException
    {
        int start = pos;
        // The cursor moves before the bounds check, so after that exception it already points past
        // the code's end.
        pos += length(code, start);
        if (pos > code.length)
            throw new BytecodeException("instruction at " + start + " runs past the code");
        return start;
    }

    public int byteAt(int index)
    {
        return code[index] & 0xff;
    }

    // instruction lengths of opcodes 0 to 201; 0 for the switches and wide, whose length varies
    private static final String LENGTHS =
        "1111111111111111232332222211111111111111111111111111112222211111111111111111111111111111"
        + "1111111111111111111111111111111111111111111131111111111111111111133333333333333332001111"
        + "11333333355323113311043355";

    static int length(byte[] code, int pos)
        throws BytecodeException
    {
        int op = code[pos] & 0xff;
        if (op >= LENGTHS.length())
            throw new BytecodeException("bad opcode " + op + " at " + pos);
        // Reads the table digit for the opcode; a zero means the length has to be worked out from
        // the operands.
        int length = LENGTHS.charAt(op) - '0';
        if (length > 0)
            return length;
        if (op == 196)   // wide
            return pos + 1 < code.length && (code[pos + 1] & 0xff) == 132 ? 6 : 4;  // wide iinc
        // Switch operands start at the next multiple of four after the opcode: at position 5 that
        // is 8, at position 3 it is 4.
        int aligned = (pos + 4) & ~3;
        // Checks that the fixed operands lie inside the code before they are read.
        if (aligned + (op == 170 ? 12 : 8) > code.length)   // default, low and high; default and npairs
            throw new BytecodeException("truncated switch at " + pos);
        if (op == 170) {   // tableswitch
            int low = ByteUtil.readS32(code, aligned + 4);
            int high = ByteUtil.readS32(code, aligned + 8);
            if (high < low)
                throw new BytecodeException("bad tableswitch at " + pos);
            // Opcode and padding, then default, low and high, then one offset a case: at position
            // 5 with low 0 and high 2, 3 + 12 + 12 = 27.
            return aligned - pos + 12 + 4 * (high - low + 1);
        }
        int pairs = ByteUtil.readS32(code, aligned + 4);
        if (pairs < 0)
            throw new BytecodeException("bad lookupswitch at " + pos);
        // Opcode and padding, then default and npairs, then eight bytes a pair: at position 0 with
        // two pairs, 4 + 8 + 16 = 28.
        return aligned - pos + 8 + 8 * pairs;
    }
}
