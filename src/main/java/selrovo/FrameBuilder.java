package selrovo;

import java.util.ArrayList;

public class FrameBuilder extends Analyzer
{
    /**
     * Returns null without an exception in three cases: the class data has no code attribute,
     * makeBlocks throws VerifyException, or makeBlocks returns null; the caller cannot tell these
     * apart. An AnalysisException from the walk is rethrown wrapped in a new AnalysisException
     * built from cdata and the original. writeFrames must finish before buildStackMap runs,
     * because the latter reads the frames, incoming counts and stop flags that the walk leaves on
     * each block.
     */
    public static CodeBlock computeFrames(EvalContext ctx, ClassData cdata)
    throws AnalysisException
    {
        CodeAttribute ca = cdata.getCodeAttribute();
        if (ca == null) return null;

        BasicBlock[] blocks;
        try {
            blocks = BasicBlock.makeBlocks(cdata, ca, true);
        }
        catch (VerifyException ve) {
            return null;
        }

        if (blocks == null) return null;

        FrameBuilder builder = new FrameBuilder(ctx, cdata, ca);
        try {
            // The array from getCode is handed straight to the walk, and the filler bytes written
            // by padUnreachedBlocks land in this same array.
            builder.writeFrames(blocks, ca.getCode());
        }
        catch (AnalysisException e) {
            throw new AnalysisException(cdata, e);
        }

        return builder.buildStackMap(blocks);
    }

    /**
     * Same pipeline as computeFrames with the same null and rewrapping rules; only the last step
     * differs, producing a StackMapTable where every frame is written whole at its block's
     * absolute position instead of delta-coded.
     */
    public static StackMapTable computeFramesWithTable(EvalContext ctx, ClassData cdata)
    throws AnalysisException
    {
        CodeAttribute ca = cdata.getCodeAttribute();
        if (ca == null) return null;

        BasicBlock[] blocks;
        try {
            blocks = BasicBlock.makeBlocks(cdata, ca, true);
        }
        catch (VerifyException ve) {
            return null;
        }

        if (blocks == null) return null;

        FrameBuilder builder = new FrameBuilder(ctx, cdata, ca);
        try {
            builder.writeFrames(blocks, ca.getCode());
        }
        catch (AnalysisException e) {
            throw new AnalysisException(cdata, e);
        }

        // The constant pool from cdata is passed in explicitly here, whereas buildStackMap encodes
        // types against the constPool field that the constructor supplied.
        return builder.buildStackMapTable(cdata.getConstPool(), blocks);
    }

    /**
     * Hands the constant pool, max stack, max locals and the initial types derived from the method
     * descriptor to the Analyzer constructor.
     */
    public FrameBuilder(EvalContext ctx, ClassData cdata, CodeAttribute ca) {
        super(ctx, cdata.getConstPool(), ca.getMaxStack(), ca.getMaxLocals(),
              BasicBlock.initialTypes(cdata.getDescriptor()));
    }

    /**
     * Used for every block reached for the first time during the walk; the child's writeBlock
     * starts by loading that block's recorded frame into its own working arrays.
     */
    protected FrameBuilder(FrameBuilder parent) {
        super(parent);
    }

    /**
     * Order matters: the walk from blocks[0] gives each reachable block a frame,
     * padUnreachedBlocks uses alreadySet to find the rest, and settleTypes then visits only blocks
     * that have a frame after both steps, including handler blocks that padding gave one.
     */
    void writeFrames(BasicBlock[] blocks, byte[] code)
    throws AnalysisException
    {
        writeBlock(code, blocks[0]);
        padUnreachedBlocks(code, blocks);
        try {
            settleTypes(code, blocks);
        }
        catch (ConstructionException cons) {
            // A ConstructionException from collect becomes a checked AnalysisException that keeps
            // it as the cause; the message text comes from decodeString.
            throw new AnalysisException(decodeString(9542, 6141), cons);
        }
    }

    /**
     * Interprets one block and spreads its resulting state to its successors. It loads the block's
     * recorded entry frame into this builder's working arrays, steps through it with doOpcode, and
     * then visits each normal exit: an exit that already has a frame gets locals and stack merged
     * into it, while an exit without one gets the current state as its frame and is walked by a
     * child builder. Because a child walks each newly reached block before the next exit is looked
     * at, the traversal is depth-first.
     */
    private void writeBlock(byte[] code, BasicBlock bb) throws AnalysisException
    {
        try {
            // the type information of the local variables and the stack
            // is copied to localsTypes and stackTypes (for writing subsequent basic blocks).
            copySlots(bb.stackTop, bb.stackTypes, stackTypes);
            // stackTop is set right after the copy so doOpcode starts from the block's own stack
            // depth, not from whatever depth this builder held before.
            stackTop = bb.stackTop;
            // The whole length of the block's locals array is copied, so the working locals array
            // must be at least that long.
            copySlots(bb.localsTypes.length, bb.localsTypes, localsTypes);

            // Handler edges first receive the state at block entry, before any instruction runs.
            writeSuccessors(code, bb.handlers);

            int pos = bb.position;
            int end = pos + bb.length;
            while (pos < end) {
                // doOpcode returns the length of the instruction at pos and updates the working
                // types; calling writeSuccessors after each instruction merges the state at every
                // boundary, including the one after the last instruction, into the handler frames.
                // Example: a block of two instructions feeds its handlers three times.
                pos += doOpcode(pos, code);
                writeSuccessors(code, bb.handlers);
            }

            // A null exits array means no normal successor is visited from this block.
            if (bb.exits != null)
                for (int i = 0; i < bb.exits.length; i++) {
                    BasicBlock b = (BasicBlock)bb.exits[i];
                    try {
                        if (b.alreadySet()) // outputted already
                            mergeLocals(b, true);
                        else {
                            // computeLocals stores the current stack and locals as b's entry frame
                            // through setStackMap before the child builder walks b.
                            computeLocals(b);
                            (new FrameBuilder(this)).writeBlock(code, b);
                        }
                    }
                    catch (AnalysisException e) {
                        // unwrapException returns its argument, so the exception is rethrown
                        // unchanged.
                        throw unwrapException(e);
                    }
                }
        }
        catch (Throwable thrown) {
            // sneakyThrow rethrows any Throwable as it is, so a checked AnalysisException leaves
            // this method unwrapped despite the catch-all.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Walks the linked list of handler edges starting at edge. Each target either has the current
     * state merged into its existing frame or, on first visit, gets a frame made of the current
     * locals plus a single stack entry of the edge's type and is walked by a child builder.
     */
    private void writeSuccessors(byte[] code, SuccessorEdge edge) throws AnalysisException {
        try {
            for (; edge != null; edge = edge.next) {
                BasicBlock dest = (BasicBlock)edge.target;
                try {
                    if (dest.alreadySet()) { // outputted already
                        // Passing false skips the stack merge: the handler's stack is a single
                        // caught-type entry, which is merged separately below.
                        mergeLocals(dest, false);
                        // A handler frame that already exists must hold at least one stack entry;
                        // otherwise an AnalysisException is raised whose message ends with the
                        // edge's type index.
                        if (dest.stackTop < 1) {
                            try {
                                throw new AnalysisException(decodeString(9543, -1317) + edge.typeIndex);
                            }
                            catch (AnalysisException e) {
                                throw unwrapException(e);
                            }
                        }

                        // The edge's type, built by objectTypeAt, is merged into stack slot 0; if
                        // the existing entry is an ObjectType, mergeValues keeps it unchanged.
                        dest.stackTypes[0] = mergeValues(objectTypeAt(edge.typeIndex), dest.stackTypes[0]);
                        continue;
                    }
                }
                catch (AnalysisException e) {
                    throw unwrapException(e);
                }

                // First visit: the frame becomes the current locals plus a one-entry stack of the
                // edge's type, and a child builder walks the handler from there.
                computeStackTop(dest, edge.typeIndex);
                (new FrameBuilder(this)).writeBlock(code, dest);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Merges this builder's current state into b's recorded frame in place. The locals loop runs
     * over this builder's localsTypes length, so b.localsTypes must be at least that long; the
     * stack is merged only when incomingExists is true, over the current stackTop entries, so
     * b.stackTypes must hold that many.
     */
    private void mergeLocals(BasicBlock b, boolean incomingExists) throws AnalysisException {
        try {
            int localsSize = localsTypes.length;
            for (int i = 0; i < localsSize; i++) try {
                // findLiveSlot reports a wide value as TOP when its following slot no longer has
                // tag 0, so a wide value whose second half was overwritten is not merged as live.
                b.localsTypes[i] = mergeValues(findLiveSlot(localsTypes, localsSize, i), b.localsTypes[i]);
            }
            catch (AnalysisException e) {
                throw unwrapException(e);
            }

            if (incomingExists) {
                int stackSize = stackTop;
                for (int i = 0; i < stackSize; i++) try {
                    b.stackTypes[i] = mergeValues(stackTypes[i], b.stackTypes[i]);
                }
                catch (AnalysisException e) {
                    throw unwrapException(e);
                }
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Merges incoming into existing and returns the value the frame should keep. Every path that
     * returns hands back existing itself, so a merge changes a frame only by mutating a
     * MergeableValue, never by storing a different object.
     */
    private TypeValue mergeValues(TypeValue incoming,
                                    TypeValue existing) throws AnalysisException
    {
        try {
            // Identity check: merging a value with itself changes nothing.
            if (incoming == existing) return existing;

            try {
                // ObjectType and NullValue entries in the frame are left as they are; the incoming
                // type is ignored.
                if (existing instanceof ObjectType
                    || existing instanceof NullValue) return existing;
                else if (existing instanceof MergeableValue) {
                    ((MergeableValue)existing).merge(incoming);
                    return existing;
                }
            }
            catch (AnalysisException e) {
                throw unwrapException(e);
            }

            // Any other existing type ends the analysis with an unchecked RuntimeException, which
            // the catch below rethrows unchanged.
            throw new RuntimeException(decodeString(9540, 10076));
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Records the current state as b's entry frame for a normal exit: the live stack entries go
     * into a fresh array sized like the working stack, then propagateFrame copies the locals and
     * stores both on b.
     */
    private void computeLocals(BasicBlock b) throws AnalysisException {
        TypeValue[] values = TypeValue.newArray(stackTypes.length);

        // top is the stack top position.
        int top = stackTop;
        // Only the first top entries are copied, and findLiveSlot is given top as its size, so a
        // wide value in the topmost entry is taken as is without looking past the live stack.
        countChangedSlots(top, stackTypes, values);
        propagateFrame(b, top, values);
    }

    /**
     * Entry frame for a handler or a padded block: the stack holds exactly one entry, the copy()
     * of the type named by caughtType, and the locals come from the working state.
     */
    private void computeStackTop(BasicBlock b, int caughtType) throws AnalysisException {
        TypeValue[] values = TypeValue.newArray(stackTypes.length);
        values[0] = objectTypeAt(caughtType).copy();
        propagateFrame(b, 1, values);
    }

    /**
     * Index 0 takes a fixed class name from decodeString instead of a constant-pool lookup; any
     * other index is resolved with getClassInfo. A new ObjectType is built on every call.
     */
    private ObjectType objectTypeAt(int caughtType)
    {
        String name;
        if (caughtType == 0)
            name = decodeString(9541, 8510);
        else
            name = constPool.getClassInfo(caughtType);

        return new ObjectType(name);
    }

    /**
     * Copies the working locals into a fresh array through countChangedSlots and passes that
     * method's result to setStackMap as the locals count, together with the given stack entries
     * and top.
     */
    private void propagateFrame(BasicBlock b, int top, TypeValue[] stackValues)
    throws AnalysisException
    {
        int size = localsTypes.length;
        TypeValue[] localValues = TypeValue.newArray(size);
        b.setStackMap(top, stackValues, countChangedSlots(size, localsTypes, localValues), localValues);
    }

    /**
     * Copies the first size slots of in into out through findLiveSlot and copy(), and returns
     * newSize + 1, where newSize is one past the last non-TOP slot or -1 when every slot is TOP.
     * Example: slots [int, TOP, TOP] leave newSize 1 and return 2; three TOP slots leave -1 and
     * return 0. out must be at least size long.
     */
    protected static int countChangedSlots(int size, TypeValue[] in, TypeValue[] out) {
        int newSize = -1;
        for (int i = 0; i < size; i++) {
            TypeValue typedata = findLiveSlot(in, size, i);
            out[i] = typedata.copy();
            if (typedata != TOP)
                newSize = i + 1;
        }

        return newSize + 1;
    }

    /**
     * Copies references, not TypeValue objects, so after writeBlock the working arrays and the
     * block's frame hold the same TypeValue instances. size must not exceed either array's length.
     */
    protected static void copySlots(int size, TypeValue[] src, TypeValue[] dest) {
        try {
            try {
                for (int i = 0; i < size; i++)
                    dest[i] = src[i];
            }
            catch (RuntimeException e) {
                throw unwrapException(e);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the value at index, except that a wide value followed by a slot whose tag is not 0
     * is reported as TOP. Example: a wide value at 2 with a tag-0 value at 3 is returned; with any
     * other tag at 3 the result is TOP. A wide value in the last slot, where index + 1 equals
     * size, is returned as is.
     */
    private static TypeValue findLiveSlot(TypeValue[] values, int size, int index) {
        try {
            try {
                TypeValue t = values[index];
                if (t.isWide() && index + 1 < size)
                    return values[index + 1].getTag() == 0 ? t : TOP;
                else
                    return t;
            }
            catch (RuntimeException e) {
                throw unwrapException(e);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gives every block that the walk never reached a filler body and, where padBlock builds one,
     * a frame. For each such block only the first entry of its handler list is examined; a handler
     * target that still has no frame gets a one-entry stack frame with that edge's type, is padded
     * as well, and has incoming set to 1.
     */
    private void padUnreachedBlocks(byte[] code, BasicBlock[] blocks) throws AnalysisException
    {
        try {
            for (BasicBlock bb : blocks) {
                if (bb.alreadySet()) continue;

                padBlock(code, bb);
                SuccessorEdge edge = bb.handlers;
                if (edge != null) {
                    BasicBlock dest = (BasicBlock)edge.target;
                    try {
                        if (!dest.alreadySet()) {
                            computeStackTop(dest, edge.typeIndex);
                            padBlock(code, dest);
                            // Set after padBlock, which stores 0 for a block of three or more
                            // bytes, so the handler ends up counting one incoming edge either way.
                            dest.incoming = 1;
                        }
                    }
                    catch (AnalysisException e) {
                        throw unwrapException(e);
                    }
                }
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Overwrites an unreached block in place. Three or more bytes become nops followed by a goto
     * back to the block start, with incoming 0 and no frame of its own; shorter blocks end in
     * athrow and get incoming 1 plus a frame holding one object on the stack, built from type
     * index 0.
     */
    private void padBlock(byte[] code, BasicBlock bb) throws AnalysisException
    {
        int pos = bb.position;
        // Number of nops before the goto, since the goto opcode with its 16-bit offset takes three
        // bytes.
        int gotoLen = bb.length - 3;
        if (gotoLen < 0) {
            // A two-byte block becomes nop then athrow; a one-byte block becomes athrow alone.
            if (gotoLen == -1)
                code[pos] = (byte)0;    // nop
            code[pos + bb.length - 1] = (byte)0xbf;  // athrow
            bb.incoming = 1;
            // athrow pops a reference, so the frame gets a one-entry stack of the type
            // objectTypeAt builds for index 0.
            computeStackTop(bb, 0);
        }
        else {
            bb.incoming = 0;
            // Example with length 5: gotoLen is 2, giving nop, nop, then goto at pos + 2 with
            // offset -2, so the jump lands on pos, the block's first byte. A three-byte block
            // becomes a single goto with offset 0 that targets itself.
            for (int i = 0; i < gotoLen; i++)
                code[pos + i] = (byte)0;    // nop

            code[pos + gotoLen] = (byte)0xa7;   // goto
            ByteUtil.write16bit(-gotoLen, code, pos + gotoLen + 1);
        }
    }

    /**
     * Calls collect on every local and stack entry of each block that has a frame, threading the
     * running index adjIdx and the shared needAdjust list from one call to the next in block
     * order. Blocks without a frame are skipped, and a ConstructionException from collect
     * propagates to writeFrames.
     */
    private void settleTypes(byte[] code, BasicBlock[] blocks)
        throws ConstructionException, AnalysisException
    {
        ArrayList needAdjust = new ArrayList<>();
        int adjIdx = 0;
        for (BasicBlock bb : blocks) {
            if (!bb.alreadySet()) continue;  // dead code

            int size = bb.localsTypes.length;
            for (int i = 0; i < size; i++)
                adjIdx = bb.localsTypes[i].collect(needAdjust, adjIdx, context);

            int top = bb.stackTop;
            for (int i = 0; i < top; i++)
                adjIdx = bb.stackTypes[i].collect(needAdjust, adjIdx, context);
        }
    }

    /**
     * Writes delta-coded frames into a ByteVector. A block gets a frame when needsMerge says so,
     * written by appendDelta against the last block framed that way, or when its incoming count is
     * 0, written as a plain sameFrame. prevOffset holds the offset value for the next frame: the
     * absolute offset while no frame has been written, and afterwards the distance from the last
     * framed block minus one.
     */
    public CodeBlock buildStackMap(BasicBlock[] blocks) {
        try {
            ByteVector stackFrames = new ByteVector(32);
            int size = blocks.length;
            BasicBlock prevBlock = blocks[0];
            // Without a frame at offset 0, prevOffset stays blocks[0].length, the absolute start
            // of blocks[1].
            int prevOffset = prevBlock.length;
            try {
                if (prevBlock.incoming > 0) {
                    stackFrames.sameFrame(0);
                    // With a frame at offset 0 the next value drops by one; example: a first block
                    // of 5 bytes with a frame, followed by a frame on blocks[1], writes 4.
                    --prevOffset;
                }
            }
            catch (RuntimeException e) {
                throw unwrapException(e);
            }

            for (int i = 1; i < size; i++) {
                BasicBlock bb = blocks[i];
                if (needsMerge(bb, blocks[i - 1])) {
                    bb.resetNumLocals();
                    appendDelta(
                        stackFrames, bb,
                        countMatchingSlots(prevBlock.numLocals, prevBlock.localsTypes,
                                            bb.numLocals, bb.localsTypes),
                        prevOffset, prevBlock);
                    // The next frame's offset counts from this block: its length minus one, plus
                    // the full length of every frameless block in between.
                    prevOffset = bb.length - 1;
                    prevBlock = bb;
                }
                else if (bb.incoming == 0) {
                    stackFrames.sameFrame(prevOffset);
                    prevOffset = bb.length - 1;
                }
                else
                    prevOffset += bb.length;
            }

            return stackFrames.toCodeBlock(constPool);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True when more than one edge enters the block and false when none does; with exactly one,
     * the previous block's stop flag decides. The catch blocks rethrow unchanged.
     */
    private boolean needsMerge(BasicBlock bb, BasicBlock bbPrev) {
        try {
            try {
                if (bb.incoming > 1)
                    return true;
                else if (bb.incoming < 1)
                    return false;

                return bbPrev.stop;
            }
            catch (RuntimeException e) {
                throw unwrapException(e);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Chooses among the ByteVector frame forms for bb, given diffN from countMatchingSlots. With
     * an empty stack, diffN 0 gives sameFrame, -1 to -3 gives chopFrame with the number of dropped
     * entries, and 1 to 3 gives appendFrame with the added entries. With diffN 0 and a one-entry
     * stack, or a two-slot stack whose first entry is wide, sameLocals carries that one entry.
     * Every other case, including the -100 that countMatchingSlots returns for a changed prefix,
     * falls through to fullFrame.
     */
    private void appendDelta(ByteVector stackFrames, BasicBlock bb, int diffN,
                                int offset, BasicBlock bbPrev) {
        int stackTop = bb.stackTop;
        if (stackTop == 0) {
            if (diffN == 0) {
                stackFrames.sameFrame(offset);
                return;
            }
            else if (0 > diffN && diffN >= -3) {
                stackFrames.chopFrame(offset, -diffN);  // chop
                return;
            }
            else if (0 < diffN && diffN <= 3) {
                // data holds one reference per added entry, while the size passed to encodeTypes
                // is the slot difference, starting at bbPrev.numLocals, the first slot new in bb;
                // example: adding one wide value gives diffN 1 and a slot difference of 2.
                int[] data = new int[diffN];
                int[] tags = encodeTypes(bb.numLocals - bbPrev.numLocals,
                                         bbPrev.numLocals, data, bb.localsTypes);
                stackFrames.appendFrame(offset, tags, data);  // append
                return;
            }
        }
        else if (stackTop == 1 && diffN == 0) {
            // Only the stack's single entry is encoded; the locals are taken to match the previous
            // frame because diffN is 0.
            TypeValue td = bb.stackTypes[0];
            stackFrames.sameLocals(offset, td.getTag(), td.getTypeData(constPool));
            return;
        }
        else if (stackTop == 2 && diffN == 0) {
            TypeValue td = bb.stackTypes[0];
            // a wide value fills both stack slots
            if (td.isWide()) {
                stackFrames.sameLocals(offset, td.getTag(), td.getTypeData(constPool));
                return;
            }
        }

        // full frame
        int[] stackData = new int[stackTop];  // an array of constant pool indexes
        // stackData is sized in slots but filled one entry at a time, so with wide values only its
        // first stackTags.length entries are set.
        int[] stackTags = encodeTypes(stackTop, 0, stackData, bb.stackTypes);
        int[] localsData = new int[bb.numLocals];
        stackFrames.fullFrame(
            offset,
            encodeTypes(
                bb.numLocals,
                0,
                localsData,
                bb.localsTypes),
            localsData,
            stackTags,
            stackData);
    }

    // encodes localsTypes or stackTypes.
    private int[] encodeTypes(int size, int start, int[] refs, TypeValue[] types) {
        // Encodes size slots from types[start] into tags and constant-pool references, one entry
        // per value, and a wide value consumes its own slot and the next. Example: [int, long,
        // second half, reference] from start 0 gives three tags and fills refs[0] to refs[2]. refs
        // must be at least as long as that entry count.
        try {
            int newSize = countWideSlots(types, start, start + size);
            int[] tags = new int[newSize];
            int j = 0;
            for (int i = 0; i < size; i++) {
                TypeValue td = types[start + i];
                try {
                    tags[j] = td.getTag();
                    refs[j] = td.getTypeData(constPool);
                    if (td.isWide())
                        i++;
                }
                catch (RuntimeException e) {
                    throw unwrapException(e);
                }
                j++;
            }

            return tags;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Compares the previous frame's locals with the current ones over their common length, the
     * smaller of the two sizes. With a matching prefix it returns the number of entries the
     * current frame adds (positive), the number it drops (negative) or 0; any mismatch returns
     * -100, which lies outside both ranges appendDelta tests and so forces a full frame. Example:
     * previous [int, int] and current [int, int, long, second half] give common 2 and return 1.
     */
    private static int countMatchingSlots(int sizePrev, TypeValue[] prevTypes, int sizeCur, TypeValue[] curTypes) {
        int common = (sizeCur - sizePrev) > 0 ? sizePrev : sizeCur;
        if (sameTypes(prevTypes, curTypes, common)) {
            if (common < sizeCur)
                return countWideSlots(curTypes, common, sizeCur);
            else if (common < sizePrev)
                return -countWideSlots(prevTypes, common, sizePrev);
            else
                return 0;
        }
        else
            return -100;
    }

    /**
     * True when the first minSize slots are pairwise the same type by isSameType; a minSize of 0
     * gives true.
     */
    private static boolean sameTypes(TypeValue[] prevTypes, TypeValue[] curTypes, int minSize) {
        try {
            try {
                for (int i = 0; i < minSize; i++)
                    if (!prevTypes[i].isSameType(curTypes[i]))
                        return false;

                return true;
            }
            catch (RuntimeException e) {
                throw unwrapException(e);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // counts the type entries between i and size; a wide type takes two slots.
    private static int countWideSlots(TypeValue[] types, int i, int size) {
        // The loop advances the parameter i itself; a wide value at the last index still counts
        // once and steps i past size. Example: [int, long, second half] from 0 to 3 gives 2.
        int count = 0;
        try {
            for (; i < size; i++)
                try {
                    TypeValue vt = types[i];
                    count++;
                    if (vt.isWide()) i++;
                }
                catch (RuntimeException e) {
                    throw unwrapException(e);
                }

            return count;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes an alternative table: a frame count followed by one whole frame per selected block,
     * each at the block's absolute position. Selection uses the same needsMerge test as
     * buildStackMap, except that blocks with incoming 0 get no entry here. Returns null when no
     * block needs a frame.
     */
    public StackMapTable buildStackMapTable(ConstantPool cpool, BasicBlock[] blocks) {
        try {
            FrameWriter writer = new FrameWriter();
            int size = blocks.length;
            boolean[] mask = new boolean[size];
            BasicBlock prevBlock = blocks[0];
            int validFrames;
            try {
                mask[0] = prevBlock.incoming > 0;
                validFrames = mask[0] ? 1 : 0;
            }
            catch (RuntimeException e) {
                throw unwrapException(e);
            }

            for (int i = 1; i < size; i++) {
                BasicBlock bb = blocks[i];
                // The assignment stores needsMerge's result in mask[i] and tests it at once;
                // resetNumLocals runs before writeFrameEntry reads the block's numLocals.
                if (mask[i] = needsMerge(bb, blocks[i - 1])) {
                    bb.resetNumLocals();
                    prevBlock = bb;
                    validFrames++;
                }
            }

            // No frames at all yields null rather than an empty table.
            if (validFrames == 0)
                try {
                    return null;
                }
                catch (RuntimeException e) {
                    throw unwrapException(e);
                }

            // The count is written before any entry, so it must equal the number of true entries
            // in mask, which validFrames tracks.
            writer.writeShort(validFrames);
            for (int i = 0; i < size; i++)
                try {
                    if (mask[i])
                        writeFrameEntry(writer, cpool, blocks[i].position, blocks[i]);
                }
                catch (RuntimeException e) {
                    throw unwrapException(e);
                }

            return writer.toStackMapTable(cpool);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Entry layout: the absolute offset, then the locals list, then the stack list, each list
     * preceded by its own count.
     */
    private void writeFrameEntry(FrameWriter fw, ConstantPool cpool, int offset, BasicBlock bb) {
        fw.writeShort(offset);
        writeFrameTypes(fw, cpool, bb.localsTypes, bb.numLocals);
        writeFrameTypes(fw, cpool, bb.stackTypes, bb.stackTop);
    }

    /**
     * Writes a count followed by one type per entry for the first size slots. A first pass counts
     * wide values, skipping null slots, and subtracts them so the count is in entries; the second
     * pass writes each entry's tag and constant-pool data and skips the slot after a wide value.
     * Example: size 3 with [long, second half, int] writes 2, then the long and the int.
     */
    private void writeFrameTypes(FrameWriter fw, ConstantPool cpool, TypeValue[] types, int size) {
        try {
            int numWides = 0;
            for (int i = 0; i < size; i++)
                try {
                    TypeValue vt = types[i];
                    if (vt != null && vt.isWide()) {
                        numWides++;
                        i++;
                    }
                }
                catch (RuntimeException e) {
                    throw unwrapException(e);
                }

            fw.writeShort(size - numWides);

            for (int i = 0; i < size; i++) try {
                TypeValue vt = types[i];
                fw.writeType(vt.getTag(),
                        vt.getTypeData(cpool));
                if (vt.isWide())
                    i++;
            }
            catch (RuntimeException e) {
                throw unwrapException(e);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Returns its argument unchanged; each catch that calls it therefore rethrows the original
     * exception.
     */
    private static Exception unwrapException(Exception e)
    {
        return e;
    }
    
    /**
     * Returns the string for id, decoding it on first use and caching it afterwards. The slot is
     * (id ^ 0x2544) & 0xFFFF, so the ids used in this class, 9540 to 9543, map to slots 0 to 3 of
     * the four-entry tables.
     */
    private static String decodeString(int id, int key)
    {
        int index = (id ^ 0x2544) & 0xFFFF;
        if (encodedStrings[index] == null) return "";  // the table is hidden and empty
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the stored string's first char selects base from the switch below;
            // 255, the only value without a case, takes the default.
            int off = chars[0] & 0xFF;

            int base;
            switch (off)
            {
                case 0:
                    base = 202;
                    break;
                case 1:
                    base = 224;
                    break;
                case 2:
                    base = 191;
                    break;
                case 3:
                    base = 170;
                    break;
                case 4:
                    base = 95;
                    break;
                case 5:
                    base = 167;
                    break;
                case 6:
                    base = 188;
                    break;
                case 7:
                    base = 153;
                    break;
                case 8:
                    base = 113;
                    break;
                case 9:
                    base = 60;
                    break;
                case 10:
                    base = 81;
                    break;
                case 11:
                    base = 177;
                    break;
                case 12:
                    base = 73;
                    break;
                case 13:
                    base = 44;
                    break;
                case 14:
                    base = 129;
                    break;
                case 15:
                    base = 189;
                    break;
                case 16:
                    base = 146;
                    break;
                case 17:
                    base = 151;
                    break;
                case 18:
                    base = 84;
                    break;
                case 19:
                    base = 179;
                    break;
                case 20:
                    base = 89;
                    break;
                case 21:
                    base = 71;
                    break;
                case 22:
                    base = 198;
                    break;
                case 23:
                    base = 127;
                    break;
                case 24:
                    base = 14;
                    break;
                case 25:
                    base = 36;
                    break;
                case 26:
                    base = 32;
                    break;
                case 27:
                    base = 242;
                    break;
                case 28:
                    base = 18;
                    break;
                case 29:
                    base = 200;
                    break;
                case 30:
                    base = 96;
                    break;
                case 31:
                    base = 101;
                    break;
                case 32:
                    base = 114;
                    break;
                case 33:
                    base = 213;
                    break;
                case 34:
                    base = 70;
                    break;
                case 35:
                    base = 218;
                    break;
                case 36:
                    base = 16;
                    break;
                case 37:
                    base = 76;
                    break;
                case 38:
                    base = 50;
                    break;
                case 39:
                    base = 117;
                    break;
                case 40:
                    base = 190;
                    break;
                case 41:
                    base = 214;
                    break;
                case 42:
                    base = 56;
                    break;
                case 43:
                    base = 130;
                    break;
                case 44:
                    base = 144;
                    break;
                case 45:
                    base = 206;
                    break;
                case 46:
                    base = 79;
                    break;
                case 47:
                    base = 230;
                    break;
                case 48:
                    base = 74;
                    break;
                case 49:
                    base = 30;
                    break;
                case 50:
                    base = 125;
                    break;
                case 51:
                    base = 112;
                    break;
                case 52:
                    base = 57;
                    break;
                case 53:
                    base = 160;
                    break;
                case 54:
                    base = 246;
                    break;
                case 55:
                    base = 159;
                    break;
                case 56:
                    base = 34;
                    break;
                case 57:
                    base = 193;
                    break;
                case 58:
                    base = 109;
                    break;
                case 59:
                    base = 17;
                    break;
                case 60:
                    base = 65;
                    break;
                case 61:
                    base = 143;
                    break;
                case 62:
                    base = 250;
                    break;
                case 63:
                    base = 208;
                    break;
                case 64:
                    base = 66;
                    break;
                case 65:
                    base = 7;
                    break;
                case 66:
                    base = 162;
                    break;
                case 67:
                    base = 205;
                    break;
                case 68:
                    base = 78;
                    break;
                case 69:
                    base = 217;
                    break;
                case 70:
                    base = 110;
                    break;
                case 71:
                    base = 83;
                    break;
                case 72:
                    base = 165;
                    break;
                case 73:
                    base = 225;
                    break;
                case 74:
                    base = 166;
                    break;
                case 75:
                    base = 148;
                    break;
                case 76:
                    base = 10;
                    break;
                case 77:
                    base = 197;
                    break;
                case 78:
                    base = 6;
                    break;
                case 79:
                    base = 223;
                    break;
                case 80:
                    base = 88;
                    break;
                case 81:
                    base = 249;
                    break;
                case 82:
                    base = 210;
                    break;
                case 83:
                    base = 255;
                    break;
                case 84:
                    base = 181;
                    break;
                case 85:
                    base = 204;
                    break;
                case 86:
                    base = 54;
                    break;
                case 87:
                    base = 102;
                    break;
                case 88:
                    base = 93;
                    break;
                case 89:
                    base = 31;
                    break;
                case 90:
                    base = 226;
                    break;
                case 91:
                    base = 152;
                    break;
                case 92:
                    base = 91;
                    break;
                case 93:
                    base = 140;
                    break;
                case 94:
                    base = 40;
                    break;
                case 95:
                    base = 24;
                    break;
                case 96:
                    base = 20;
                    break;
                case 97:
                    base = 55;
                    break;
                case 98:
                    base = 243;
                    break;
                case 99:
                    base = 231;
                    break;
                case 100:
                    base = 38;
                    break;
                case 101:
                    base = 85;
                    break;
                case 102:
                    base = 212;
                    break;
                case 103:
                    base = 216;
                    break;
                case 104:
                    base = 174;
                    break;
                case 105:
                    base = 111;
                    break;
                case 106:
                    base = 241;
                    break;
                case 107:
                    base = 115;
                    break;
                case 108:
                    base = 183;
                    break;
                case 109:
                    base = 133;
                    break;
                case 110:
                    base = 175;
                    break;
                case 111:
                    base = 154;
                    break;
                case 112:
                    base = 247;
                    break;
                case 113:
                    base = 180;
                    break;
                case 114:
                    base = 239;
                    break;
                case 115:
                    base = 104;
                    break;
                case 116:
                    base = 158;
                    break;
                case 117:
                    base = 211;
                    break;
                case 118:
                    base = 33;
                    break;
                case 119:
                    base = 100;
                    break;
                case 120:
                    base = 9;
                    break;
                case 121:
                    base = 46;
                    break;
                case 122:
                    base = 221;
                    break;
                case 123:
                    base = 52;
                    break;
                case 124:
                    base = 161;
                    break;
                case 125:
                    base = 131;
                    break;
                case 126:
                    base = 53;
                    break;
                case 127:
                    base = 132;
                    break;
                case 128:
                    base = 97;
                    break;
                case 129:
                    base = 134;
                    break;
                case 130:
                    base = 236;
                    break;
                case 131:
                    base = 48;
                    break;
                case 132:
                    base = 64;
                    break;
                case 133:
                    base = 194;
                    break;
                case 134:
                    base = 245;
                    break;
                case 135:
                    base = 176;
                    break;
                case 136:
                    base = 196;
                    break;
                case 137:
                    base = 58;
                    break;
                case 138:
                    base = 3;
                    break;
                case 139:
                    base = 51;
                    break;
                case 140:
                    base = 37;
                    break;
                case 141:
                    base = 107;
                    break;
                case 142:
                    base = 108;
                    break;
                case 143:
                    base = 119;
                    break;
                case 144:
                    base = 99;
                    break;
                case 145:
                    base = 75;
                    break;
                case 146:
                    base = 185;
                    break;
                case 147:
                    base = 147;
                    break;
                case 148:
                    base = 123;
                    break;
                case 149:
                    base = 15;
                    break;
                case 150:
                    base = 126;
                    break;
                case 151:
                    base = 150;
                    break;
                case 152:
                    base = 186;
                    break;
                case 153:
                    base = 207;
                    break;
                case 154:
                    base = 233;
                    break;
                case 155:
                    base = 219;
                    break;
                case 156:
                    base = 169;
                    break;
                case 157:
                    base = 28;
                    break;
                case 158:
                    base = 122;
                    break;
                case 159:
                    base = 13;
                    break;
                case 160:
                    base = 248;
                    break;
                case 161:
                    base = 182;
                    break;
                case 162:
                    base = 199;
                    break;
                case 163:
                    base = 192;
                    break;
                case 164:
                    base = 136;
                    break;
                case 165:
                    base = 172;
                    break;
                case 166:
                    base = 23;
                    break;
                case 167:
                    base = 80;
                    break;
                case 168:
                    base = 86;
                    break;
                case 169:
                    base = 59;
                    break;
                case 170:
                    base = 103;
                    break;
                case 171:
                    base = 184;
                    break;
                case 172:
                    base = 168;
                    break;
                case 173:
                    base = 118;
                    break;
                case 174:
                    base = 139;
                    break;
                case 175:
                    base = 21;
                    break;
                case 176:
                    base = 8;
                    break;
                case 177:
                    base = 92;
                    break;
                case 178:
                    base = 238;
                    break;
                case 179:
                    base = 43;
                    break;
                case 180:
                    base = 49;
                    break;
                case 181:
                    base = 124;
                    break;
                case 182:
                    base = 203;
                    break;
                case 183:
                    base = 4;
                    break;
                case 184:
                    base = 155;
                    break;
                case 185:
                    base = 254;
                    break;
                case 186:
                    base = 237;
                    break;
                case 187:
                    base = 195;
                    break;
                case 188:
                    base = 220;
                    break;
                case 189:
                    base = 94;
                    break;
                case 190:
                    base = 141;
                    break;
                case 191:
                    base = 77;
                    break;
                case 192:
                    base = 11;
                    break;
                case 193:
                    base = 135;
                    break;
                case 194:
                    base = 209;
                    break;
                case 195:
                    base = 235;
                    break;
                case 196:
                    base = 61;
                    break;
                case 197:
                    base = 68;
                    break;
                case 198:
                    base = 90;
                    break;
                case 199:
                    base = 244;
                    break;
                case 200:
                    base = 215;
                    break;
                case 201:
                    base = 173;
                    break;
                case 202:
                    base = 45;
                    break;
                case 203:
                    base = 27;
                    break;
                case 204:
                    base = 201;
                    break;
                case 205:
                    base = 98;
                    break;
                case 206:
                    base = 35;
                    break;
                case 207:
                    base = 163;
                    break;
                case 208:
                    base = 69;
                    break;
                case 209:
                    base = 128;
                    break;
                case 210:
                    base = 121;
                    break;
                case 211:
                    base = 149;
                    break;
                case 212:
                    base = 142;
                    break;
                case 213:
                    base = 1;
                    break;
                case 214:
                    base = 229;
                    break;
                case 215:
                    base = 42;
                    break;
                case 216:
                    base = 138;
                    break;
                case 217:
                    base = 232;
                    break;
                case 218:
                    base = 82;
                    break;
                case 219:
                    base = 29;
                    break;
                case 220:
                    base = 5;
                    break;
                case 221:
                    base = 251;
                    break;
                case 222:
                    base = 22;
                    break;
                case 223:
                    base = 137;
                    break;
                case 224:
                    base = 227;
                    break;
                case 225:
                    base = 62;
                    break;
                case 226:
                    base = 252;
                    break;
                case 227:
                    base = 2;
                    break;
                case 228:
                    base = 145;
                    break;
                case 229:
                    base = 72;
                    break;
                case 230:
                    base = 240;
                    break;
                case 231:
                    base = 106;
                    break;
                case 232:
                    base = 120;
                    break;
                case 233:
                    base = 253;
                    break;
                case 234:
                    base = 19;
                    break;
                case 235:
                    base = 39;
                    break;
                case 236:
                    base = 67;
                    break;
                case 237:
                    base = 87;
                    break;
                case 238:
                    base = 0;
                    break;
                case 239:
                    base = 116;
                    break;
                case 240:
                    base = 228;
                    break;
                case 241:
                    base = 157;
                    break;
                case 242:
                    base = 63;
                    break;
                case 243:
                    base = 234;
                    break;
                case 244:
                    base = 41;
                    break;
                case 245:
                    base = 164;
                    break;
                case 246:
                    base = 26;
                    break;
                case 247:
                    base = 105;
                    break;
                case 248:
                    base = 12;
                    break;
                case 249:
                    base = 222;
                    break;
                case 250:
                    base = 156;
                    break;
                case 251:
                    base = 171;
                    break;
                case 252:
                    base = 178;
                    break;
                case 253:
                    base = 47;
                    break;
                case 254:
                    base = 25;
                    break;
                default:
                    base = 187;
                    break;
            }
            // Each seed is one byte of key minus base, wrapped into 0 to 255. Example with base
            // 100 and key 0x1234: low byte 52 gives seed1 208, and high byte 18 gives seed2 174.
            int seed1 = (key & 0xFF) - base;
            if (seed1 < 0) seed1 += 256;
            int seed2 = ((key & 0xFFFF) >>> 8) - base;
            if (seed2 < 0) seed2 += 256;

            // Even positions use seed1 and odd positions seed2; after each char its seed is
            // rotated right by three bits within a byte and XORed with the decoded char's low
            // byte, so each char depends on every earlier char of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char)(chars[i] ^ seed1);
                    int tmp = chars[i] & 0xFF;
                    seed1 = (seed1 >>> 3 | seed1 << 5) ^ tmp;
                    seed1 = seed1 & 0xFF;
                } else {
                    chars[i] = (char)(chars[i] ^ seed2);
                    int tmp = chars[i] & 0xFF;
                    seed2 = (seed2 >>> 3 | seed2 << 5) ^ tmp;
                    seed2 = seed2 & 0xFF;
                }
            }
            // The interned result is cached in decodedStrings, so later calls with the same id
            // skip the decoding.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
    /**
     * Both tables have four entries; the static initializer fills encodedStrings, and
     * decodedStrings starts empty and fills on demand in decodeString.
     */
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    static {
        // Splits content into chunks and XORs each chunk into contentStrings. The first chunk has
        // the fixed length ch; after each chunk, the char at the next position gives the following
        // chunk's length and is itself skipped. When the first content runs out, a second content
        // is read the same way with its own starting length and key, and the loop stops after
        // that.
        String[] contentStrings = new String[4];
        int count = 0;
        String content = "";
        int n = content.length();
        char ch = 31;
        int idx = -1;
        int key = 0x5c;
        boolean second = false;
        while (n > 0) {
            idx++;
            String chunk = content.substring(idx, idx + ch);
            char[] va = chunk.toCharArray();
            int m = va.length;
            int i = 0;
            do {
                // Each char is XORed with key XOR one of seven constants, chosen by the char's
                // position within the chunk modulo 7.
                int mod = i % 7;
                int z;
                switch (mod) {
                    case 0: z = 71;
                        break;
                    case 1: z = 65;
                        break;
                    case 2: z = 22;
                        break;
                    case 3: z = 2;
                        break;
                    case 4: z = 93;
                        break;
                    case 5: z = 18;
                        break;
                    default: z = 81;
                        break;
                }
                va[i] = (char) (va[i] ^ (key ^ z));
                i++;
            } while (i < m);
            // count grows by one per chunk across both contents, all stored into the same
            // four-entry array.
            contentStrings[count++] = (new String(va)).intern();
            idx += ch;
            if (idx < n) {
                // The length char read here is skipped by the idx++ at the top of the next pass.
                ch = content.charAt(idx);
                continue;
            }
            // Stops once the second content is done; otherwise the lines below switch to it.
            if (second) break;
            // the second table starts with a fixed chunk length and its own key
            content = "";
            n = content.length();
            ch = 23;
            idx = -1;
            key = 24;
            second = true;
        }
        encodedStrings = contentStrings;
        decodedStrings = new String[4];
    }

    /**
     * Throws thrown unchanged; the unchecked cast to T lets the compiler infer RuntimeException at
     * each call site, so checked exceptions pass through without a throws clause. No value is ever
     * returned, and callers write throw sneakyThrow(...) so the compiler sees the path end there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
