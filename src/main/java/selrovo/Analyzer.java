/*
 * Simulates the type effect of one instruction at a time on an array of operand-stack slot types
 * and an array of local types, where a long or double fills two slots, itself followed by TOP.
 * doOpcode measures the instruction, then execute dispatches on the opcode to push, pop, load,
 * store and helpers for arithmetic, invocation and constants, all sharing stackTop as the count of
 * filled stack slots. The copy constructor gives each path its own stack and locals, and
 * invokespecial of a constructor rewrites every matching uninitialized type in both arrays.
 * Failures come out as AnalysisException.
 */
package selrovo;

/** Applies instructions to the types of the operand stack and the local variables. */
public class Analyzer
{
    /**
     * TOP marks the second slot of a wide value, a local broken by a store and a jsr return
     * address.
     */
    static final TypeValue TOP = TypeValue.TOP;
    // the types of the kinds of loads, stores and arithmetic: int, long, float, double, reference
    private static final TypeValue[] KINDS = {
        TypeValue.INTEGER, TypeValue.LONG, TypeValue.FLOAT, TypeValue.DOUBLE, null
    };

    EvalContext context;
    ConstantPool constPool;
    /**
     * The arrays are sized by maxStack and maxLocals; stackTop is the next free stack slot, so
     * slots 0 to stackTop - 1 are live.
     */
    TypeValue[] stackTypes;
    TypeValue[] localsTypes;
    int stackTop;

    Analyzer(EvalContext context, ConstantPool constPool, int maxStack, int maxLocals, TypeValue[] initialLocals)
    {
        this.context = context;
        this.constPool = constPool;
        stackTypes = TypeValue.newArray(maxStack);
        localsTypes = TypeValue.newArray(maxLocals);
        // Parameters beyond maxLocals are cut off by the min.
        System.arraycopy(initialLocals, 0, localsTypes, 0, Math.min(initialLocals.length, maxLocals));
    }

    /** A copy with its own stack and locals. */
    Analyzer(Analyzer parent)
    {
        context = parent.context;
        constPool = parent.constPool;
        // Array clone is shallow: the copy owns its arrays, but the TypeValue objects in them are
        // shared with the parent.
        stackTypes = parent.stackTypes.clone();
        localsTypes = parent.localsTypes.clone();
        stackTop = parent.stackTop;
    }

    /** Applies the instruction at pos; returns its length. */
    int doOpcode(int pos, byte[] code)
        throws AnalysisException
    {
        try {
            int length = InstructionStream.length(code, pos);
            // Checked before execute so that operand bytes read at pos + 1 onward lie inside the
            // code.
            if (pos + length > code.length)
                throw new AnalysisException("instruction at " + pos + " runs past the code");
            execute(code[pos] & 0xff, pos, code);
            return length;
        }
        catch (BytecodeException | ConstructionException e) {
            // Decoding and type-building failures keep their message, with the position added.
            throw new AnalysisException(e.getMessage() + " at " + pos, e);
        }
        catch (RuntimeException e) {   // a stack or local out of range, a bad pool index
            throw new AnalysisException("bad instruction at " + pos, e);
        }
    }

    private void execute(int op, int pos, byte[] code)
        throws AnalysisException, ConstructionException
    {
        // Stack effects count slots, so a long or double pops or pushes two.
        switch (op) {
            case 0:     // nop
            case 132:   // iinc
            case 167:   // goto
            case 169:   // ret
            case 177:   // return
            case 200:   // goto_w
                break;
            case 1:     // aconst_null
                push(new NullValue());
                break;
            case 2: case 3: case 4: case 5: case 6: case 7: case 8:    // iconst_<i>
            case 16: case 17:   // bipush, sipush
                push(TypeValue.INTEGER);
                break;
            case 9: case 10:    // lconst_<l>
                push(TypeValue.LONG);
                break;
            case 11: case 12: case 13:  // fconst_<f>
                push(TypeValue.FLOAT);
                break;
            case 14: case 15:   // dconst_<d>
                push(TypeValue.DOUBLE);
                break;
            case 18:    // ldc
                // ldc carries a one-byte pool index; ldc_w and ldc2_w a two-byte one.
                push(constantType(code[pos + 1] & 0xff));
                break;
            case 19: case 20:   // ldc_w, ldc2_w
                push(constantType(ByteUtil.readU16(code, pos + 1)));
                break;
            case 21: case 22: case 23: case 24: case 25:    // iload, lload, fload, dload, aload
                // op - 21 maps iload to aload onto KINDS 0 to 4; aload finds null there, so it
                // pushes the local's own type.
                load(op - 21, code[pos + 1] & 0xff);
                break;
            case 46: case 51: case 52: case 53:     // iaload, baload, caload, saload
                // Pops array and index; byte, char and short elements all load as int.
                pop(2);
                push(TypeValue.INTEGER);
                break;
            case 47: case 48: case 49:  // laload, faload, daload
                pop(2);
                // laload (47) gives KINDS[1], long; faload float; daload double.
                push(KINDS[op - 46]);
                break;
            case 50:    // aaload
                // Pops the index, then the array, whose element type becomes the result.
                pop(1);
                push(componentOf(pop()));
                break;
            case 54: case 55: case 56: case 57: case 58:    // istore, lstore, fstore, dstore, astore
                store(op - 54, code[pos + 1] & 0xff);
                break;
            case 79: case 81: case 83: case 84: case 85: case 86:  // <t>astore but lastore and dastore
                // Array, index and a one-slot value: three slots.
                pop(3);
                break;
            case 80: case 82:   // lastore, dastore
                // The long or double value takes two slots, so four in all.
                pop(4);
                break;
            case 87:    // pop
                pop(1);
                break;
            case 88:    // pop2
                pop(2);
                break;
            case 89:    // dup
                // The dup and swap forms move raw slots through pushSlots, so no TOP is added
                // after a wide value; dup2 of a long copies the long and its TOP.
                pushSlots(peek(1));
                break;
            case 90: {  // dup_x1
                TypeValue v1 = pop(), v2 = pop();
                pushSlots(v1, v2, v1);
                break;
            }
            case 91: {  // dup_x2
                TypeValue v1 = pop(), v2 = pop(), v3 = pop();
                pushSlots(v1, v3, v2, v1);
                break;
            }
            case 92:    // dup2
                pushSlots(peek(2), peek(1));
                break;
            case 93: {  // dup2_x1
                TypeValue v1 = pop(), v2 = pop(), v3 = pop();
                pushSlots(v2, v1, v3, v2, v1);
                break;
            }
            case 94: {  // dup2_x2
                TypeValue v1 = pop(), v2 = pop(), v3 = pop(), v4 = pop();
                pushSlots(v2, v1, v4, v3, v2, v1);
                break;
            }
            case 95: {  // swap
                TypeValue v1 = pop(), v2 = pop();
                pushSlots(v1, v2);
                break;
            }
            case 148:   // lcmp
            case 151: case 152:     // dcmpl, dcmpg
                // Two longs or two doubles, four slots, give an int.
                pop(4);
                push(TypeValue.INTEGER);
                break;
            case 149: case 150:     // fcmpl, fcmpg
            case 159: case 160: case 161: case 162: case 163: case 164:    // if_icmp<cond>
            case 165: case 166:     // if_acmp<cond>
                pop(2);
                // Only fcmpl and fcmpg, below 159, push an int; the conditional branches just pop.
                if (op < 159)
                    push(TypeValue.INTEGER);
                break;
            case 153: case 154: case 155: case 156: case 157: case 158:    // if<cond>
            case 170: case 171:     // tableswitch, lookupswitch
            case 172: case 174: case 176:   // ireturn, freturn, areturn
            case 191:   // athrow
            case 194: case 195:     // monitorenter, monitorexit
            case 198: case 199:     // ifnull, ifnonnull
                pop(1);
                break;
            case 173: case 175:     // lreturn, dreturn
                pop(2);
                break;
            case 168: case 201:     // jsr, jsr_w: a return address
                push(TOP);
                break;
            case 178: case 179: case 180: case 181: {  // getstatic, putstatic, getfield, putfield
                // The descriptor decides the slots: putfield of a long pops 2 for the value and 1
                // for the object; getstatic of an int pops nothing and pushes 1.
                TypeValue type = typeOf(constPool.getRefDescriptor(ByteUtil.readU16(code, pos + 1)), 0);
                if (op == 179 || op == 181)
                    pop(type.depth());
                if (op >= 180)
                    pop(1);     // the object
                if (op == 178 || op == 180)
                    push(type);
                break;
            }
            case 182: case 183: case 184:   // invokevirtual, invokespecial, invokestatic
            case 185: case 186:     // invokeinterface, invokedynamic
                invoke(op, ByteUtil.readU16(code, pos + 1));
                break;
            case 187:   // new
                // The uninitialized object is keyed by pos, the offset of this new, which invoke
                // later matches to initialize every copy of it.
                push(new ObjectType(constPool.getClassInfo(ByteUtil.readU16(code, pos + 1)), pos));
                break;
            case 188: {     // newarray
                int type = code[pos + 1] & 0xff;
                if (type < 4 || type > 11)
                    throw new AnalysisException("bad array type " + type);
                pop(1);
                // The newarray codes 4 to 11 index "ZCFDBSIJ": 10 gives charAt(6), so the type is
                // "[I".
                push(new ObjectType("[" + "ZCFDBSIJ".charAt(type - 4)));
                break;
            }
            case 189: {     // anewarray
                String element = constPool.getClassInfo(ByteUtil.readU16(code, pos + 1));
                pop(1);
                // An array element gains one more '['; a class name is wrapped as "[L...;".
                push(new ObjectType(element.startsWith("[") ? "[" + element : "[L" + element + ";"));
                break;
            }
            case 190:   // arraylength
            case 193:   // instanceof
                pop(1);
                push(TypeValue.INTEGER);
                break;
            case 192:   // checkcast
                pop(1);
                push(new ObjectType(constPool.getClassInfo(ByteUtil.readU16(code, pos + 1))));
                break;
            case 196: {     // wide
                int op2 = code[pos + 1] & 0xff;
                // wide widens the local index to 16 bits; iinc and ret leave the stack unchanged.
                int index = ByteUtil.readU16(code, pos + 2);
                if (op2 >= 21 && op2 <= 25)
                    load(op2 - 21, index);
                else if (op2 >= 54 && op2 <= 58)
                    store(op2 - 54, index);
                else if (op2 != 132 && op2 != 169)  // iinc, ret
                    throw new AnalysisException("bad wide instruction " + op2);
                break;
            }
            case 197:   // multianewarray
                // The byte after the class index gives how many dimension counts to pop.
                pop(code[pos + 3] & 0xff);
                push(new ObjectType(constPool.getClassInfo(ByteUtil.readU16(code, pos + 1))));
                break;
            default:
                if (op >= 26 && op <= 45)   // <t>load_<n>
                    load((op - 26) / 4, (op - 26) % 4);
                else if (op >= 59 && op <= 78)  // <t>store_<n>
                    store((op - 59) / 4, (op - 59) % 4);
                else if (op >= 96 && op <= 131)     // arithmetic, shifts and logic
                    arithmetic(op);
                else if (op >= 133 && op <= 147) {  // conversions
                    // The two strings hold, per opcode from 133, the source and result type
                    // letters: l2i (136) reads index 3, pops 'J' as two slots and pushes 'I'.
                    pop(typeOf("IIIJJJFFFDDDIII", op - 133).depth());
                    push(typeOf("JFDIFDIJDIJFIII", op - 133));
                }
                else
                    throw new AnalysisException("bad opcode " + op);
        }
    }

    /**
     * Opcodes 96 to 115 cycle through int, long, float and double: lmul (105) gives (105 - 96) % 4
     * = 1, long. Binary forms pop the right operand first; the neg forms 116 to 119 skip that pop.
     * From 120 even opcodes are int and odd ones long; shifts up to 125 pop an int count, while
     * and, or and xor pop a second value of the operand's size.
     */
    private void arithmetic(int op)
        throws AnalysisException
    {
        TypeValue type;
        if (op <= 119) {    // <t>add to <t>rem by 4 kinds, then <t>neg
            type = KINDS[(op - 96) % 4];
            if (op < 116)
                pop(type.depth());
        }
        else {  // shifts and logic: int, long alternately
            type = KINDS[op % 2 == 0 ? 0 : 1];
            pop(op <= 125 ? 1 : type.depth());  // a shift count is an int
        }
        pop(type.depth());
        push(type);
    }

    /**
     * Pops the parameters counted by initialTypes, a long or double as two slots. invokespecial of
     * <init> on an uninitialized object (tag 8) or uninitialized this (tag 6) replaces every stack
     * and local entry with the same tag and data, by the referenced class for tag 8 or the pool's
     * own class for tag 6. The receiver is already popped, so on the stack this reaches the copies
     * below it, as in new, dup, invokespecial. A void result (typeOf gives null) pushes nothing.
     */
    private void invoke(int op, int index)
        throws AnalysisException
    {
        String descriptor = constPool.getRefDescriptor(index);
        pop(BasicBlock.initialTypes(descriptor).length);
        if (op != 184 && op != 186) {   // not static or dynamic: the receiver
            TypeValue receiver = pop();
            int tag = receiver.getTag();
            if (op == 183 && (tag == 8 || tag == 6) && constPool.getRefName(index).equals("<init>")) {
                int offset = receiver.getTypeData(constPool);
                TypeValue initialized = new ObjectType(tag == 6 ? constPool.thisClass : constPool.getRefClass(index));
                initialize(stackTypes, stackTop, tag, offset, initialized);
                initialize(localsTypes, localsTypes.length, tag, offset, initialized);
            }
        }
        TypeValue result = typeOf(descriptor, descriptor.indexOf(')') + 1);
        if (result != null)
            push(result);
    }

    // replaces the object made by the new instruction at offset, or the uninitialized this (tag 6)
    private void initialize(TypeValue[] types, int size, int tag, int offset, TypeValue initialized)
    {
        // size bounds the scan: the live stack height for the stack, the whole array for the
        // locals.
        for (int i = 0; i < size; i++)
            if (types[i].getTag() == tag && types[i].getTypeData(constPool) == offset)
                types[i] = initialized;
    }

    private TypeValue constantType(int index)
        throws AnalysisException
    {
        // Each loadable constant maps to its type; a dynamic constant takes its descriptor's type,
        // and any other tag fails.
        switch (constPool.getTag(index)) {
            case ConstantPool.INTEGER: return TypeValue.INTEGER;
            case ConstantPool.FLOAT: return TypeValue.FLOAT;
            case ConstantPool.LONG: return TypeValue.LONG;
            case ConstantPool.DOUBLE: return TypeValue.DOUBLE;
            case ConstantPool.STRING: return new ObjectType("java.lang.String");
            case ConstantPool.CLASS: return new ObjectType("java.lang.Class");
            case ConstantPool.METHOD_TYPE: return new ObjectType("java.lang.invoke.MethodType");
            case ConstantPool.METHOD_HANDLE: return new ObjectType("java.lang.invoke.MethodHandle");
            case ConstantPool.DYNAMIC: return typeOf(constPool.getRefDescriptor(index), 0);
            default: throw new AnalysisException("bad constant " + index);
        }
    }

    // the type of the elements of an array type; of a block's slot, it follows the slot's final join
    private TypeValue componentOf(TypeValue array)
        throws AnalysisException, ConstructionException
    {
        // Joining first lets the check see the slot's final type, which must be the null type (tag
        // 5) or an object type (tag 7) named with a leading '['. Otherwise typeOf reads past the
        // first '[': "[Ljava.lang.String;" gives java.lang.String, "[[I" gives "[I".
        TypeValue joined = array instanceof MergeableValue ? ((MergeableValue) array).join(context) : array;
        if (joined.getTag() != 5 && (joined.getTag() != 7 || !joined.className().startsWith("[")))
            throw new AnalysisException("aaload on " + joined);
        if (array instanceof MergeableValue)
            return MergeableValue.componentOf(array);
        return joined.getTag() == 5 ? joined : typeOf(joined.className(), 1);   // null gives null
    }

    private void load(int kind, int index)
    {
        // An index beyond maxLocals throws, which doOpcode reports as a bad instruction.
        TypeValue local = localsTypes[index];
        push(KINDS[kind] == null ? local : KINDS[kind]);
    }

    // a store kills a long or double whose second slot it overwrites
    private void store(int kind, int index)
    {
        // astore stores whatever reference is on top; the other kinds store their fixed type.
        TypeValue value = kind == 4 ? peek(1) : KINDS[kind];
        pop(value.depth());
        // istore 2 while local 1 holds a long breaks that long, so local 1 becomes TOP.
        if (index > 0 && localsTypes[index - 1].isWide())
            localsTypes[index - 1] = TOP;
        localsTypes[index] = value;
        // A wide value also takes index + 1, marked TOP.
        if (value.isWide())
            localsTypes[index + 1] = TOP;
    }

    // pushes a type, a long or double as itself and TOP
    private void push(TypeValue type)
    {
        stackTypes[stackTop++] = type;
        if (type.isWide())
            stackTypes[stackTop++] = TOP;
    }

    /**
     * Writes the slots as given, for stack shuffles that carry both halves of a wide value
     * themselves.
     */
    private void pushSlots(TypeValue... slots)
    {
        for (TypeValue t : slots)
            stackTypes[stackTop++] = t;
    }

    private TypeValue peek(int depth)
    {
        // peek(1) is the top slot.
        return stackTypes[stackTop - depth];
    }

    private TypeValue pop()
    {
        // With no live slots the index goes to -1 and the array access throws, which doOpcode
        // turns into an AnalysisException.
        return stackTypes[--stackTop];
    }

    private void pop(int slots)
    {
        // Counts slots, not values.
        if (slots > stackTop)
            throw new IndexOutOfBoundsException("stack underflow");
        stackTop -= slots;
    }

    /** The type of the field descriptor at start of descriptor; null for void. */
    static TypeValue typeOf(String descriptor, int start)
    {
        switch (descriptor.charAt(start)) {
            case 'V': return null;
            case 'J': return TypeValue.LONG;
            case 'D': return TypeValue.DOUBLE;
            case 'F': return TypeValue.FLOAT;
            case 'L':
                return new ObjectType(descriptor.substring(start + 1, endOf(descriptor, start) - 1).replace('/', '.'));
            case '[': return new ObjectType(descriptor.substring(start, endOf(descriptor, start)).replace('/', '.'));
            default: return TypeValue.INTEGER;
        }
    }

    /** The index after the field descriptor at start of descriptor. */
    static int endOf(String descriptor, int start)
    {
        // Skips the dimensions: "[[J" from 0 ends at 3; a class type ends just after its ';'.
        while (descriptor.charAt(start) == '[')
            start++;
        return descriptor.charAt(start) == 'L' ? descriptor.indexOf(';', start) + 1 : start + 1;
    }
}
