/*
 * Appends opcodes and operands to a growing byte buffer and collects exception handlers. It keeps
 * the stack depth as a running total that callers change through growStack, since writing bytes
 * never changes it. toCodeAttribute then packs the bytes, handlers and the two maxima into a
 * CodeAttribute on the same pool.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Builds the bytecode of a method, tracking the stack depth and its maximum. */
public class CodeWriter
{
    private final ConstantPool pool;
    private final ByteArrayOutputStream code = new ByteArrayOutputStream();
    /**
     * Flat, four ints a handler, in the layout that CodeAttribute reads.
     */
    private int[] exceptions = new int[0];
    private int stack;
    private int maxStack;
    private int maxLocals;

    public CodeWriter(ConstantPool pool, int maxLocals)
    {
        this.pool = pool;
        this.maxLocals = maxLocals;
    }

    public ConstantPool getConstantPool()
    {
        return pool;
    }

    public void addOpcode(int opcode)
    {
        code.write(opcode);
    }

    public void addByte(int value)
    {
        code.write(value);
    }

    /** Adds a 16-bit value: a pool index, a local slot of wide or a branch offset. */
    public void addIndex(int value)
    {
        // High byte first: the buffer keeps only the low eight bits of each write, so 300 becomes
        // 1 then 44.
        code.write(value >> 8);
        code.write(value);
    }

    public void growStack(int change)
    {
        // Callers pass a negative change for pops; maxStack keeps the deepest point ever reached
        // and never falls back.
        stack += change;
        if (stack > maxStack)
            maxStack = stack;
    }

    public int getStackDepth()
    {
        return stack;
    }

    public int getMaxStack()
    {
        return maxStack;
    }

    public void setMaxLocals(int maxLocals)
    {
        this.maxLocals = maxLocals;
    }

    /** The position the next instruction is written at. */
    public int length()
    {
        return code.size();
    }

    public byte[] getCode()
    {
        return code.toByteArray();
    }

    public void addExceptionHandler(int start, int end, int handler, int catchType)
    {
        // Grows the array by one four-int record each call, so handlers stay in the order they
        // were added.
        exceptions = Arrays.copyOf(exceptions, exceptions.length + 4);
        exceptions[exceptions.length - 4] = start;
        exceptions[exceptions.length - 3] = end;
        exceptions[exceptions.length - 2] = handler;
        exceptions[exceptions.length - 1] = catchType;
    }

    public CodeAttribute toCodeAttribute()
    {
        // Takes a copy of the bytes written so far; later writes do not reach the returned
        // attribute.
        return new CodeAttribute(pool, maxStack, maxLocals, code.toByteArray(), exceptions);
    }
}
