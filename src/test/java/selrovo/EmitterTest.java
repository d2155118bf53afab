/*
 * Tests the emitters that turn a snippet's field stores and method calls into bytecode, and the
 * parsing of method declarations from source text. Tests build code for the demo.Main site class
 * through a ScriptCompiler holding this and an int n. They then check the exact bytes and stack
 * depths, the errors for bad arguments or, for field stores, the effect of running the code in a
 * loaded class.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class EmitterTest
{
    public static long total;   // a static field the field stores write, public for the class they are loaded in
    public long count;          // an instance field

    private final EvalContext context = new EvalContext();
    /**
     * Both classes are added to one EvalContext, so the resolver finds either by name; code for
     * the site uses site's constant pool.
     */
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
        // A native static int twice(int) on Util gives the call a descriptor to resolve without
        // needing a body.
        util.getClassFile().getMethods().add(MethodRef.fromString("public static native int twice(int x);", util).getMethodInfo());
        return new QualifiedNameEmitter(resolver, "twice", NameJoiner.join(46, new SimpleIdentifier("demo"), new SimpleIdentifier("Util")));
    }

    @Test
    void fieldStoresWidenTheValueAndSetTheField() throws Exception
    {
        // static void total(EmitterTest self, int n) { total = n; } and count(...) { self.count = n; }
        ConstantPool store = new ClassDefinition("demo.Store", "java.lang.Object", null, 0x21).getConstantPool();
        // Both fields are declared long (J) while n is int, so each store must widen the value.
        String[] fields = { "total", "count" };
        MethodInfo[] methods = new MethodInfo[2];
        for (int i = 0; i < 2; i++) {
            CodeWriter code = new CodeWriter(store, 0);
            int field = store.addFieldref("selrovo.EmitterTest", fields[i], "J");
            // Opcode 179 is putstatic and 181 is putfield, so i picks the static total or the
            // instance count.
            new InstructionEmitter(CharClass.longType, field, 179 + 2 * i, 42).emitOperand(compiler(code), code, new EmitContext(n));
            assertEquals(0, code.getStackDepth());
            assertEquals(2 + i, code.getMaxStack());    // the receiver of the instance store counts
            // 177 is the return opcode, ending each method after its store.
            code.addOpcode(177);
            methods[i] = new MethodInfo(store, fields[i], "(Lselrovo/EmitterTest;I)V");
            // With flags 0x9, public static, invoke below takes null as receiver and self and n as
            // the two arguments.
            methods[i].setAccessFlags(0x9);
            methods[i].setCodeAttribute(code.toCodeAttribute());
        }
        Class<?> c = TestClasses.load(store, "demo.Store", methods);
        c.getMethod("total", EmitterTest.class, int.class).invoke(null, this, 77);
        c.getMethod("count", EmitterTest.class, int.class).invoke(null, this, 88);
        assertEquals(77, total);
        assertEquals(88, count);
    }

    @Test
    void fieldStoreRejectsWrongArguments()
    {
        InstructionEmitter emitter = new InstructionEmitter(CharClass.intType, pool.addFieldref("selrovo.EmitterTest", "total", "J"), 0, 42);
        ScriptCompiler c = compiler(writer);
        // Too few and too many arguments fail before any byte is written, as the length check
        // confirms.
        assertThrows(CompileException.class, () -> emitter.emitOperand(c, writer, new EmitContext()));
        assertThrows(CompileException.class, () -> emitter.emitOperand(c, writer, new EmitContext(n, n)));
        assertEquals(0, writer.length());
        assertThrows(CompileException.class, () -> emitter.emitOperand(c, writer, new EmitContext(new SimpleIdentifier("\"x\""))));
    }

    @Test
    void callIsResolvedAndInvoked() throws Exception
    {
        // 300 is beyond bipush's byte range, so sipush carries it as 1, 44 (256 + 44);
        // invokestatic leaves the int result, depth 1.
        twice().emitOperand(compiler(writer), writer, new EmitContext(new SimpleIdentifier("300")));
        int ref = pool.addMethodref("demo.Util", "twice", "(I)I");
        // sipush 300, invokestatic
        assertArrayEquals(new byte[] {17, 1, 44, (byte) 184, (byte) (ref >> 8), (byte) ref}, writer.getCode());
        assertEquals(1, writer.getStackDepth());

        site.getClassFile().getMethods().add(MethodRef.fromString("void add(int x) {}", site).getMethodInfo());
        CodeWriter other = new CodeWriter(pool, 0);
        // Unqualified, add resolves on the site class; as an instance method it needs this loaded
        // before n, which gives a maximum stack of 2.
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
        // This Emitter declares only n and no this, so an instance call has no receiver.
        Emitter checker = new Emitter(resolver, site);
        checker.declareLocal("n", CharClass.intType);
        new InstructionEmitter(CharClass.longType, 1, 0, 42).emitSimple(checker, new EmitContext(n));
        QualifiedNameEmitter twice = twice();
        twice.emitSimple(checker, new EmitContext(n));
        // A string literal does not fit twice's int parameter, and m is no declared name.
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
        // int[][] maps to [[I, java.util.List to Ljava/util/List;, long to J and String[] to
        // [Ljava/lang/String;.
        assertEquals("([[ILjava/util/List;J)[Ljava/lang/String;", names.getSignature());
        // 0x401 is public (0x1) plus abstract (0x400).
        assertEquals(0x401, names.getModifiers());
        assertTrue(names.isAbstract());

        MethodRef run = MethodRef.fromString("static void run() {}", site);
        assertEquals("()V", run.getSignature());
        // The empty body of a void method compiles to the single return opcode 177.
        assertArrayEquals(new byte[] {(byte) 177}, run.getMethodInfo().getCodeAttribute().getCode());
        assertTrue(run.isAbstract());

        // An int method with an empty body, a static method with no body, and an unfinished
        // declaration all fail to parse.
        assertThrows(MalformedDescriptorException.class, () -> MethodRef.fromString("int size() {}", site));
        assertThrows(MalformedDescriptorException.class, () -> MethodRef.fromString("static int size();", site));
        assertThrows(MalformedDescriptorException.class, () -> MethodRef.fromString("void (;", site));
    }
}
