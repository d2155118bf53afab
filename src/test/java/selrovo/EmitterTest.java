package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EmitterTest
{
    static long total;   // a static field the field stores write
    long count;          // an instance field

    private final EvalContext context = new EvalContext();
    private final ClassInfo site = context.add(new ClassDefinition("demo.Main", "java.lang.Object", null, 1));
    private final ClassInfo util = context.add(new ClassDefinition("demo.Util", "java.lang.Object", null, 1));
    private final ConstantPool pool = site.getClassFile().getConstantPool();
    private final DescriptorResolver resolver = new DescriptorResolver(context);
    private final CodeWriter writer = new CodeWriter(pool, 0);
    private final SimpleIdentifier n = new SimpleIdentifier("n");

    // a compiler with "this" in slot 0 and an int n in slot 1
    private ScriptCompiler compiler(CodeWriter code)
    {
        ScriptCompiler c = new ScriptCompiler(resolver, site, code);
        c.declareLocal("this", site);
        c.declareLocal("n", CharClass.intType);
        return c;
    }

    private QualifiedNameEmitter twice() throws Exception
    {
        util.getClassFile().getMethods().add(MethodRef.fromString("public static native int twice(int x);", util).getMethodInfo());
        return new QualifiedNameEmitter(resolver, "twice", NameJoiner.join(46, new SimpleIdentifier("demo"), new SimpleIdentifier("Util")));
    }

    @Test
    void fieldStoreWidensTheValueAndWritesTheReference() throws Exception
    {
        int field = pool.addFieldref("selrovo.EmitterTest", "total", "J");
        new InstructionEmitter(CharClass.longType, field, 7, 42).emitOperand(compiler(writer), writer, new EmitContext(n));
        // iload_1, i2l, the field reference, the flags; no receiver for a static field
        assertArrayEquals(new byte[] {27, (byte) 133, (byte) (field >> 8), (byte) field, 7}, writer.getCode());
        assertEquals(0, writer.getStackDepth());
        assertEquals(2, writer.getMaxStack());

        CodeWriter other = new CodeWriter(pool, 0);
        int instanceField = pool.addFieldref("selrovo.EmitterTest", "count", "J");
        new InstructionEmitter(CharClass.longType, instanceField, 7, 42).emitOperand(compiler(other), other, new EmitContext(n));
        assertEquals(42, other.getCode()[0]);   // the operand loads the receiver first
    }

    @Test
    void fieldStoreRejectsWrongArguments()
    {
        InstructionEmitter emitter = new InstructionEmitter(CharClass.intType, pool.addFieldref("selrovo.EmitterTest", "total", "J"), 0, 42);
        ScriptCompiler c = compiler(writer);
        assertThrows(CompileException.class, () -> emitter.emitOperand(c, writer, new EmitContext()));
        assertThrows(CompileException.class, () -> emitter.emitOperand(c, writer, new EmitContext(n, n)));
        assertEquals(0, writer.length());
        assertThrows(CompileException.class, () -> emitter.emitOperand(c, writer, new EmitContext(new SimpleIdentifier("\"x\""))));
    }

    @Test
    void callIsResolvedAndInvoked() throws Exception
    {
        twice().emitOperand(compiler(writer), writer, new EmitContext(new SimpleIdentifier("300")));
        int ref = pool.addMethodref("demo.Util", "twice", "(I)I");
        // sipush 300, invokestatic
        assertArrayEquals(new byte[] {17, 1, 44, (byte) 184, (byte) (ref >> 8), (byte) ref}, writer.getCode());
        assertEquals(1, writer.getStackDepth());

        site.getClassFile().getMethods().add(MethodRef.fromString("void add(int x) {}", site).getMethodInfo());
        CodeWriter other = new CodeWriter(pool, 0);
        new QualifiedNameEmitter(resolver, "add", null).emitOperand(compiler(other), other, new EmitContext(n));
        int add = pool.addMethodref("demo.Main", "add", "(I)V");
        // aload_0, iload_1, invokevirtual
        assertArrayEquals(new byte[] {42, 27, (byte) 182, (byte) (add >> 8), (byte) add}, other.getCode());
        assertEquals(0, other.getStackDepth());
        assertEquals(2, other.getMaxStack());
    }

    @Test
    void emitSimpleChecksTypes() throws Exception
    {
        Emitter checker = new Emitter(resolver, site);
        checker.declareLocal("n", CharClass.intType);
        new InstructionEmitter(CharClass.longType, 1, 0, 42).emitSimple(checker, new EmitContext(n));
        QualifiedNameEmitter twice = twice();
        twice.emitSimple(checker, new EmitContext(n));
        assertThrows(CompileException.class, () -> twice.emitSimple(checker, new EmitContext(new SimpleIdentifier("\"x\""))));
        assertThrows(CompileException.class, () -> twice.emitSimple(checker, new EmitContext(new SimpleIdentifier("m"))));
        site.getClassFile().getMethods().add(MethodRef.fromString("void add(int x) {}", site).getMethodInfo());
        // an instance method, but no "this" to call it on
        assertThrows(CompileException.class, () -> new QualifiedNameEmitter(resolver, "add", null).emitSimple(checker, new EmitContext(n)));
    }

    @Test
    void methodFromSource() throws Exception
    {
        MethodRef names = MethodRef.fromString("public abstract java.lang.String[] names(int[][] a, java.util.List b, long c);", site);
        assertEquals("names", names.getName());
        assertEquals("([[ILjava/util/List;J)[Ljava/lang/String;", names.getSignature());
        assertEquals(0x401, names.getModifiers());
        assertTrue(names.isAbstract());

        MethodRef run = MethodRef.fromString("static void run() {}", site);
        assertEquals("()V", run.getSignature());
        assertArrayEquals(new byte[] {(byte) 177}, run.getMethodInfo().getCodeAttribute().getCode());
        assertTrue(run.isAbstract());

        assertThrows(MalformedDescriptorException.class, () -> MethodRef.fromString("int size() {}", site));
        assertThrows(MalformedDescriptorException.class, () -> MethodRef.fromString("static int size();", site));
        assertThrows(MalformedDescriptorException.class, () -> MethodRef.fromString("void (;", site));
    }
}
