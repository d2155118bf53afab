package selrovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class FrameBuilderTest
{
    private final EvalContext context = new EvalContext();
    private final ClassDefinition file = new ClassDefinition("demo.Frames", "java.lang.Object", null, 0x21);
    private final ConstantPool pool = file.getConstantPool();

    // a public static method of the class with this code
    private MethodInfo method(String descriptor, int maxStack, int maxLocals, int... code)
    {
        MethodInfo m = new MethodInfo(pool, "f", descriptor);
        m.setAccessFlags(0x9);
        CodeWriter writer = new CodeWriter(pool, maxLocals);
        for (int b : code)
            writer.addByte(b);
        writer.growStack(maxStack);
        m.setCodeAttribute(writer.toCodeAttribute());
        return m;
    }

    private static byte[] bytes(int... values)
    {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = (byte) values[i];
        return result;
    }

    // loads a class holding the method with these frames in its Code attribute: the JVM verifies them
    private Class<?> load(MethodInfo m, CodeBlock frames) throws Exception
    {
        m.getCodeAttribute().getAttributes().add(frames);
        return TestClasses.load(pool, file.getName(), m);
    }

    @Test
    void joinsLocalsAtBranchTargetsAndLoops() throws Exception
    {
        int integer = pool.addClass("java.lang.Integer");
        int number = pool.addClass("java.lang.Number");
        int valueOf = pool.addMethodref("java.lang.Integer", "valueOf", "(I)Ljava/lang/Integer;");
        int longOf = pool.addMethodref("java.lang.Long", "valueOf", "(J)Ljava/lang/Long;");
        int intValue = pool.addMethodref("java.lang.Number", "intValue", "()I");
        // static int f(int n) { Number v; if (n > 0) { v = n; for (int i = 0; i < n; i++); } else v = (long) n;
        //     return v.intValue(); }
        MethodInfo m = method("(I)I", 2, 3,
            26, 158, 0, 21,                         // 0: iload_0, ifle 22
            26, 184, valueOf >> 8, valueOf, 76,     // 4: iload_0, invokestatic Integer.valueOf, astore_1
            3, 61,                                  // 9: iconst_0, istore_2
            28, 26, 162, 0, 15,                     // 11: iload_2, iload_0, if_icmpge 28
            132, 2, 1, 167, 0xff, 0xf8,             // 16: iinc 2 1, goto 11
            26, 133, 184, longOf >> 8, longOf, 76,  // 22: iload_0, i2l, invokestatic Long.valueOf, astore_1
            43, 182, intValue >> 8, intValue, 172); // 28: aload_1, invokevirtual Number.intValue, ireturn

        CodeBlock frames = FrameBuilder.computeFrames(context, m);
        assertArrayEquals(bytes(0, 3,
            253, 0, 11, 7, integer >> 8, integer, 1,   // 11: append Integer, int
            249, 0, 10,                                // 22: chop 2
            252, 0, 5, 7, number >> 8, number),        // 28: append Number (local 2 is TOP)
            frames.getData());
        assertArrayEquals(bytes(0, 3,
            0, 11, 0, 3, 1, 7, integer >> 8, integer, 1, 0, 0,
            0, 22, 0, 1, 1, 0, 0,
            0, 28, 0, 2, 1, 7, number >> 8, number, 0, 0),
            FrameBuilder.computeFramesWithTable(context, m).getData());

        Class<?> c = load(m, frames);
        assertEquals(5, c.getMethod("f", int.class).invoke(null, 5));
        assertEquals(-3, c.getMethod("f", int.class).invoke(null, -3));
    }

    @Test
    void branchToTheNextInstructionGetsAFrame() throws Exception
    {
        // static int f(boolean b) { if (b) { } return 7; }
        MethodInfo m = method("(Z)I", 1, 1, 26, 153, 0, 3, 16, 7, 172);    // iload_0, ifeq 4, bipush 7, ireturn
        CodeBlock frames = FrameBuilder.computeFrames(context, m);
        assertArrayEquals(bytes(0, 1, 4), frames.getData());
        assertEquals(7, load(m, frames).getMethod("f", boolean.class).invoke(null, true));
    }

    @Test
    void elementTypeFollowsTheJoinOfItsArray() throws Exception
    {
        int string = pool.addClass("java.lang.String");
        int integer = pool.addClass("java.lang.Integer");
        // static int f(boolean b) { Object[] a = b ? new String[1] : new Integer[1]; Object o = a[0];
        //     return o == null ? 1 : 2; }
        MethodInfo m = method("(Z)I", 2, 3,
            26, 153, 0, 11,                         // 0: iload_0, ifeq 12
            4, 189, string >> 8, string, 76,        // 4: iconst_1, anewarray String, astore_1
            167, 0, 8,                              // 9: goto 17
            4, 189, integer >> 8, integer, 76,      // 12: iconst_1, anewarray Integer, astore_1
            43, 3, 50, 77, 44, 199, 0, 5, 4, 172,  // 17: aload_1, iconst_0, aaload, astore_2, aload_2, ifnonnull 27
            5, 172);                                // 27: iconst_2, ireturn
        Class<?> c = load(m, FrameBuilder.computeFrames(context, m));
        assertEquals(1, c.getMethod("f", boolean.class).invoke(null, false));
    }

    @Test
    void lookupswitchWithNoPairsNeedsOnlyItsEightFixedBytes() throws Exception
    {
        // an empty lookupswitch then 3 bytes of dead code (at the very end of the code, the JVM refuses it)
        MethodInfo m = method("(I)I", 1, 1,
            167, 0, 5, 26, 172,                 // 0: goto 5; 3: iload_0, ireturn
            26, 171, 0, 255, 255, 255, 253, 0, 0, 0, 0,     // 5: iload_0, lookupswitch default 3, no pairs
            0, 0, 191);                         // 16: nop, nop, athrow: unreachable
        CodeBlock frames = FrameBuilder.computeFrames(context, m);
        assertArrayEquals(bytes(0, 3, 3, 1, 10), frames.getData());
        assertEquals(9, load(m, frames).getMethod("f", int.class).invoke(null, 9));
    }

    @Test
    void copiedLdcMustKeepItsOneByteIndex()
    {
        MethodInfo m = method("()I", 1, 0, 18, pool.addInteger(5), 172);  // ldc 5, ireturn
        ConstantPool crowded = new ConstantPool();
        for (int i = 0; i < 300; i++)
            crowded.addInteger(1000 + i);
        assertThrows(ParseError.class, () -> m.getCodeAttribute().copy(crowded, null));
    }

    @Test
    void noBranchesGiveNoFrames() throws Exception
    {
        MethodInfo m = method("(I)I", 1, 1, 26, 172);  // iload_0, ireturn
        assertNull(FrameBuilder.computeFrames(context, m));
        assertNull(FrameBuilder.computeFramesWithTable(context, m));
    }

    @Test
    void handlerStartsWithTheCaughtType() throws Exception
    {
        int caught = pool.addClass("java.lang.RuntimeException");
        int length = pool.addMethodref("java.lang.String", "length", "()I");
        // static int f(String s) { try { return s.length(); } catch (RuntimeException e) { return -1; } }
        MethodInfo m = method("(Ljava/lang/String;)I", 1, 1,
            42, 182, length >> 8, length, 172,  // 0: aload_0, invokevirtual String.length, ireturn
            87, 2, 172);                        // 5: pop, iconst_m1, ireturn
        int[] handler = { 0, 5, 5, caught };    // try 0-5, catch at 5
        m.setCodeAttribute(new CodeAttribute(pool, 1, 1, m.getCodeAttribute().getCode(), handler));

        CodeBlock frames = FrameBuilder.computeFrames(context, m);
        assertArrayEquals(bytes(0, 1, 64 + 5, 7, caught >> 8, caught), frames.getData());
        Class<?> c = load(m, frames);
        assertEquals(-1, c.getMethod("f", String.class).invoke(null, (Object) null));
    }

    @Test
    void longTakesTwoSlotsUntilAStoreKillsIt() throws Exception
    {
        // static long f(long x, int n) { if (n > 0) return x; int i = 0; (in x's second slot) while (i < n) i++;
        //     return i; }
        MethodInfo m = method("(JI)J", 2, 3,
            28, 157, 0, 19, 3, 60,      // 0: iload_2, ifgt 20, iconst_0, istore_1
            27, 28, 162, 0, 9,          // 6: iload_1, iload_2, if_icmpge 17
            132, 1, 1, 167, 0xff, 0xf8, // 11: iinc 1 1, goto 6
            27, 133, 173, 30, 173);     // 17: iload_1, i2l, lreturn; 20: lload_0, lreturn

        CodeBlock frames = FrameBuilder.computeFrames(context, m);
        assertArrayEquals(bytes(0, 3,
            255, 0, 6, 0, 3, 0, 1, 1, 0, 0,     // 6: top, int, int
            10,                                 // 17: same
            255, 0, 2, 0, 2, 4, 1, 0, 0),       // 20: long, int
            frames.getData());
        Class<?> c = load(m, frames);
        assertEquals(7L, c.getMethod("f", long.class, int.class).invoke(null, 7L, 1));
    }

    @Test
    void jumpOutsideTheCodeGivesNoFrames() throws Exception
    {
        MethodInfo m = method("(I)I", 1, 1, 26, 158, 0, 100, 3, 172);  // iload_0, ifle 101, iconst_0, ireturn
        assertThrows(VerifyException.class, () -> BasicBlock.makeBlocks(m, m.getCodeAttribute(), true));
        assertNull(FrameBuilder.computeFrames(context, m));
    }

    @Test
    void unreachableCodeIsPadded() throws Exception
    {
        MethodInfo m = method("(I)I", 2, 1,
            26, 158, 0, 9, 4, 172,      // 0: iload_0, ifle 10, iconst_1, ireturn
            5, 6, 96, 172,              // 6: iconst_2, iconst_3, iadd, ireturn: unreachable
            3, 172);                    // 10: iconst_0, ireturn

        CodeBlock frames = FrameBuilder.computeFrames(context, m);
        byte[] code = m.getCodeAttribute().getCode();
        assertArrayEquals(bytes(0, 167, 0xff, 0xff), Arrays.copyOfRange(code, 6, 10));  // nop, goto 6
        assertArrayEquals(bytes(0, 2, 6, 3), frames.getData());    // 6 and 10: same locals
        Class<?> c = load(m, frames);
        assertEquals(0, c.getMethod("f", int.class).invoke(null, 0));
    }

    @Test
    void constructorFramesStartWithTheUninitializedThis() throws Exception
    {
        int init = pool.addMethodref("java.lang.Object", "<init>", "()V");
        // Frames(boolean b) { this-before-super: push b ? 1 : 0, pop it, then super() }
        MethodInfo m = new MethodInfo(pool, "<init>", "(Z)V");
        m.setAccessFlags(0x1);
        m.setCodeAttribute(new CodeAttribute(pool, 2, 2, bytes(
            42, 27, 153, 0, 7,          // 0: aload_0, iload_1, ifeq 9
            4, 167, 0, 4,               // 5: iconst_1, goto 10
            3,                          // 9: iconst_0
            87, 183, init >> 8, init,   // 10: pop, invokespecial Object.<init>
            27, 153, 0, 4, 177,         // 14: iload_1, ifeq 19, return
            177), new int[0]));         // 19: return
        int self = pool.addClass("demo.Frames");

        CodeBlock frames = FrameBuilder.computeFrames(context, m);
        assertArrayEquals(bytes(0, 3,
            64 + 9, 6,                          // 9: stack uninitialized this
            255, 0, 0, 0, 2, 6, 1, 0, 2, 6, 1,  // 10: uninitialized this, int; stack the same
            255, 0, 8, 0, 2, 7, self >> 8, self, 1, 0, 0),  // 19: this is initialized
            frames.getData());
        Class<?> c = load(m, frames);
        assertEquals(c, c.getConstructor(boolean.class).newInstance(true).getClass());
    }
}
