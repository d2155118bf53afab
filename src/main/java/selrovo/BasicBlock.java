package selrovo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

/** A run of instructions entered only at its start, with the frame at its start once it is known. */
class BasicBlock
{
    BasicBlock[] exits;         // the blocks a jump or the fall-through leads to
    SuccessorEdge handlers;     // the exception handlers covering the block
    int position, length, incoming, stackTop, numLocals;
    boolean stop;               // does not fall through: ends with goto, return, athrow or a switch
    TypeValue[] stackTypes, localsTypes;

    BasicBlock(int position)
    {
        this.position = position;
    }

    /**
     * Splits code into blocks sorted by position and sets the frame of the first; with optimize, a single
     * block with no handler gives null.
     */
    static BasicBlock[] makeBlocks(ClassData method, CodeAttribute code, boolean optimize)
        throws VerifyException
    {
        byte[] bytes = code.getCode();
        int size = bytes.length;
        if (size == 0)
            throw new VerifyException("no code");
        int[] table = code.getExceptionTable();
        boolean[] starts = new boolean[size + 1];   // instruction starts, and the end
        boolean[] marks = new boolean[size + 1];    // block starts
        int[] lastBefore = new int[size + 1];       // the instruction that ends at an index
        marks[0] = true;
        for (int pos = 0; pos < size;) {
            int op = bytes[pos] & 0xff;
            if (op == 168 || op == 169 || op == 201)   // jsr, ret, jsr_w
                throw new VerifyException("subroutine at " + pos);
            int next;
            try {
                next = pos + InstructionStream.length(bytes, pos);
            }
            catch (BytecodeException e) {
                throw new VerifyException(e.getMessage());
            }
            if (next > size)
                throw new VerifyException("instruction at " + pos + " runs past the code");
            starts[pos] = true;
            lastBefore[next] = pos;
            int[] jumps = targets(bytes, pos);
            if (jumps != null || endsBlock(op)) {
                marks[next] = true;
                for (int t : jumps == null ? new int[0] : jumps) {
                    if (t < 0 || t >= size)
                        throw new VerifyException("jump at " + pos + " leaves the code");
                    marks[t] = true;
                }
            }
            pos = next;
        }
        starts[size] = true;
        for (int i = 0; i < table.length; i += 4) {
            if (table[i] >= table[i + 1] || table[i + 1] > size || table[i + 2] >= size)
                throw new VerifyException("bad exception range " + table[i] + "-" + table[i + 1]);
            marks[table[i]] = marks[table[i + 1]] = marks[table[i + 2]] = true;
        }
        for (int i = 0; i <= size; i++)
            if (marks[i] && !starts[i])
                throw new VerifyException("no instruction starts at " + i);

        BasicBlock[] at = new BasicBlock[size];
        ArrayList<BasicBlock> list = new ArrayList<>();
        for (int i = 0; i < size; i++)
            if (marks[i])
                list.add(at[i] = new BasicBlock(i));
        BasicBlock[] blocks = list.toArray(new BasicBlock[0]);
        for (int b = 0; b < blocks.length; b++) {
            BasicBlock block = blocks[b];
            int end = b + 1 < blocks.length ? blocks[b + 1].position : size;
            int last = lastBefore[end];
            int op = bytes[last] & 0xff;
            block.length = end - block.position;
            block.stop = endsBlock(op) || op == 167 || op == 200 || op == 170 || op == 171;  // goto, goto_w, switches
            ArrayList<BasicBlock> exits = new ArrayList<>();
            if (!block.stop) {
                if (end == size)
                    throw new VerifyException("the code falls off its end");
                exits.add(at[end]);
            }
            for (BasicBlock exit : exits)
                exit.incoming++;
            int[] jumps = targets(bytes, last);
            if (jumps != null)
                for (int t : jumps) {
                    if (!exits.contains(at[t]))
                        exits.add(at[t]);
                    at[t].incoming++;   // each jump is a way in, also one to the next instruction
                }
            block.exits = exits.toArray(new BasicBlock[0]);
            SuccessorEdge tail = null;
            for (int i = 0; i < table.length; i += 4)
                if (table[i] <= block.position && block.position < table[i + 1]) {
                    SuccessorEdge edge = new SuccessorEdge(at[table[i + 2]], table[i + 3]);
                    if (tail == null)
                        block.handlers = edge;
                    else
                        tail.next = edge;
                    tail = edge;
                    edge.target.incoming++;
                }
        }
        if (optimize && blocks.length == 1 && table.length == 0)
            return null;

        TypeValue[] params = initialTypes(method.getDescriptor());
        if (method instanceof MethodInfo && (((MethodInfo) method).getAccessFlags() & Modifier.STATIC) == 0
            && method.getConstPool().thisClass != null) {   // an instance method: its receiver comes first
            TypeValue[] withThis = new TypeValue[params.length + 1];
            boolean constructor = ((MethodInfo) method).getName().equals("<init>");
            withThis[0] = new ObjectType(method.getConstPool().thisClass, constructor ? -2 : -1);
            System.arraycopy(params, 0, withThis, 1, params.length);
            params = withThis;
        }
        int maxLocals = code.getMaxLocals();
        if (params.length > maxLocals)
            throw new VerifyException("the parameters take more than " + maxLocals + " locals");
        TypeValue[] locals = new TypeValue[maxLocals];
        for (int i = 0; i < maxLocals; i++)
            locals[i] = (i < params.length ? params[i] : TypeValue.TOP).copy();
        blocks[0].setStackMap(0, TypeValue.newArray(code.getMaxStack()), 0, locals);
        blocks[0].resetNumLocals();
        return blocks;
    }

    // return or athrow
    private static boolean endsBlock(int op)
    {
        return op >= 172 && op <= 177 || op == 191;
    }

    // the targets of the jump or switch at pos (a switch's default first), else null
    private static int[] targets(byte[] code, int pos)
    {
        int op = code[pos] & 0xff;
        if (op >= 153 && op <= 167 || op == 198 || op == 199)  // if<cond>, if_<cmp>, goto, ifnull, ifnonnull
            return new int[] { pos + ByteUtil.readS16(code, pos + 1) };
        if (op == 200)  // goto_w
            return new int[] { pos + ByteUtil.readS32(code, pos + 1) };
        if (op != 170 && op != 171)     // not tableswitch or lookupswitch
            return null;
        int base = (pos + 4) & ~3;
        int n = op == 170 ? ByteUtil.readS32(code, base + 8) - ByteUtil.readS32(code, base + 4) + 1
                          : ByteUtil.readS32(code, base + 4);
        int[] result = new int[n + 1];
        result[0] = pos + ByteUtil.readS32(code, base);
        for (int i = 0; i < n; i++)
            result[i + 1] = pos + ByteUtil.readS32(code, base + 12 + (op == 170 ? 4 : 8) * i);
        return result;
    }

    /** The types of the parameters of a method descriptor, a long or double followed by TOP. */
    static TypeValue[] initialTypes(String descriptor)
    {
        ArrayList<TypeValue> types = new ArrayList<>();
        for (int i = 1; descriptor.charAt(i) != ')'; i = Analyzer.endOf(descriptor, i)) {
            TypeValue t = Analyzer.typeOf(descriptor, i);
            types.add(t);
            if (t.isWide())
                types.add(TypeValue.TOP);
        }
        return types.toArray(new TypeValue[0]);
    }

    boolean alreadySet()
    {
        return localsTypes != null;
    }

    void setStackMap(int stackTop, TypeValue[] stackTypes, int numLocals, TypeValue[] localsTypes)
    {
        this.stackTop = stackTop;
        this.stackTypes = stackTypes;
        this.numLocals = numLocals;
        this.localsTypes = localsTypes;
    }

    /** Counts the locals up to the last that is not TOP, a long or double as two. */
    void resetNumLocals()
    {
        int n = 0;
        for (int i = 0; i < localsTypes.length; i++)
            if (localsTypes[i].getTag() != 0)
                n = Math.min(i + localsTypes[i].depth(), localsTypes.length);
        numLocals = n;
    }
}
