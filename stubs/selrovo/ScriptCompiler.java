package selrovo;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the snippet compiler; a whole Java-source compiler is not rebuilt here. It compiles
// what it is given into its CodeWriter: local variables (typed loads), int and string literals, and
// method calls resolved through a TypeResolver, with the value conversions of an assignment.
class ScriptCompiler
{
    private final CodeWriter writer;
    private final Emitter checker;
    private final Map<String, Integer> slots = new HashMap<>();
    private int nextSlot;
    private ClassInfo valueType;   // the type of what the last compiled expression left, null before any

    /** Compiles code of the class site into writer; ValueChecker looks at writer's constant pool. */
    ScriptCompiler(TypeResolver resolver, ClassInfo site, CodeWriter writer)
    {
        this.writer = writer;
        this.checker = new Emitter(resolver, site);
        ValueChecker.use(writer.getConstantPool());
    }

    /** A local variable in the next free slot; "this" names the instance the code runs on. */
    void declareLocal(String name, ClassInfo type)
    {
        slots.put(name, nextSlot);
        nextSlot += size(type);
        writer.setMaxLocals(nextSlot);
        checker.declareLocal(name, type);
    }

    int countTargets(EmitContext context)
    {
        return context.arguments.length;
    }

    /** Compiles the arguments in order, putting their types as DescriptorResolver's codes. */
    void collectTargets(EmitContext context, int[] typeCodes, int[] dims, String[] classNames)
        throws CompileException
    {
        Emitter.checkCount(context, typeCodes.length);
        for (int i = 0; i < typeCodes.length; i++) {
            loadIdentifier(context.arguments[i]);
            Emitter.describe(valueType, i, typeCodes, dims, classNames);
        }
    }

    /** Converts the value on the stack to type. */
    void checkTail(ClassInfo type)
        throws CompileException
    {
        int opcode = Emitter.conversion(valueType, type);
        if (opcode < 0)
            throw new CompileException(valueType + " does not convert to " + type);
        if (opcode > 0)
            writer.addOpcode(opcode);
        if (opcode == 192)
            writer.addIndex(writer.getConstantPool().addClass(TypeDescriptors.descriptorOf(type)));
        writer.growStack(size(type) - size(valueType));
        valueType = type;
    }

    /** Records the type of what the emitted construct leaves: nothing for void. */
    void compileValue(ClassInfo type)
    {
        valueType = type;
    }

    void resetState()
    {
        valueType = null;
    }

    /** Compiles an expression node: a local variable, a literal or a call. */
    void loadIdentifier(Identifier node)
        throws CompileException
    {
        if (node instanceof TypeResolver.Call call) {
            valueType = invoke(call);
            return;
        }
        ClassInfo type = checker.typeOf(node);
        String name = ((SimpleIdentifier) node).name;
        Integer slot = slots.get(name);
        if (slot != null)
            load(type, slot);
        else if (Emitter.isString(name))
            ldc(writer.getConstantPool().addStringLiteral(name.substring(1, name.length() - 1)));
        else
            push(Integer.parseInt(name));
        writer.growStack(size(type));
        valueType = type;
    }

    // receiver, arguments and the invoke instruction; returns the type of the result
    private ClassInfo invoke(TypeResolver.Call call)
        throws CompileException
    {
        MemberAccess found = checker.resolveCall(call);
        Identifier receiver = checker.receiverOf(call, found);
        if (receiver != null)
            loadIdentifier(receiver);
        int n = call.arguments.arguments.length;
        collectTargets(call.arguments, new int[n], new int[n], new String[n]);
        ConstantPool pool = writer.getConstantPool();
        String owner = found.owner.getName();
        String name = found.method.getName();
        String descriptor = found.method.getDescriptor();
        boolean inInterface = TypeUtil.isInterface(found.owner.getAccessFlags());
        writer.addOpcode(receiver == null ? 184 : inInterface ? 185 : 182);
        writer.addIndex(inInterface ? pool.addInterfaceMethodref(owner, name, descriptor)
                                    : pool.addMethodref(owner, name, descriptor));
        if (receiver != null && inInterface) {
            writer.addByte(TypeDescriptors.getArgumentsSize(descriptor) + 1);
            writer.addByte(0);
        }
        writer.growStack(TypeDescriptors.getSize(descriptor) - (receiver == null ? 0 : 1));
        return checker.returnType(found);
    }

    private void load(ClassInfo type, int slot)
    {
        int kind = type.isPrimitive() ? Math.max(0, "IJFD".indexOf(((ConstantOperand) type).getDescriptor())) : 4;
        if (slot <= 3) {
            writer.addOpcode(26 + 4 * kind + slot);   // iload_0 ... aload_3
        }
        else if (slot <= 255) {
            writer.addOpcode(21 + kind);   // iload ... aload
            writer.addByte(slot);
        }
        else {
            writer.addOpcode(196);   // wide
            writer.addOpcode(21 + kind);
            writer.addIndex(slot);
        }
    }

    private void push(int value)
    {
        if (value >= -1 && value <= 5) {
            writer.addOpcode(3 + value);   // iconst_m1 ... iconst_5
        }
        else if (value == (byte) value) {
            writer.addOpcode(16);   // bipush
            writer.addByte(value);
        }
        else if (value == (short) value) {
            writer.addOpcode(17);   // sipush
            writer.addIndex(value);
        }
        else {
            ldc(writer.getConstantPool().addInteger(value));
        }
    }

    private void ldc(int index)
    {
        if (index <= 255) {
            writer.addOpcode(18);   // ldc
            writer.addByte(index);
        }
        else {
            writer.addOpcode(19);   // ldc_w
            writer.addIndex(index);
        }
    }

    private static int size(ClassInfo type)
    {
        return type instanceof ConstantOperand primitive ? primitive.getSize() : 1;
    }
}
