/*
 * Tests MethodRef, a method of a class in an EvalContext that can be given a body delegating to
 * another method. implement writes bytecode that loads this for an instance target, then each
 * argument by its slot size, calls the target and returns. The call's descriptor can pass through
 * a TypeMap, and the abstract state ends. The remaining tests copy a method into another class's
 * pool, rename it and compare it, refuse a foreign pool or a JVM class, and check when a body
 * counts as abstract. JUnit builds a new instance for each test, so each gets its own context and
 * p.Host.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MethodRefTest
{
    final EvalContext context = new EvalContext();
    final ClassDefinition hostFile = new ClassDefinition("p.Host", "java.lang.Object", null, 0x21);
    final ClassInfo host = context.add(hostFile);

    @Test
    void implementedMethodDelegatesAndIsNoLongerAbstract() throws Exception
    {
        // 0x9 makes the target public and static, so the delegate calls it with invokestatic and
        // does not load this.
        MethodRef target = new MethodRef(CharClass.longType, "twice", new ClassInfo[] { CharClass.intType }, host);
        target.setModifiers(0x9);
        MethodRef method = new MethodRef(CharClass.longType, "callTwice", new ClassInfo[] { CharClass.intType }, host);
        // A MethodRef built with this constructor reports abstract until implement gives it a
        // body.
        assertTrue(method.isAbstract());
        method.implement(target, null);
        assertFalse(method.isAbstract());
        // The pool returns the index the generated call already uses, so it can be compared with
        // the operand bytes; the high byte 0 there holds only for an index below 256.
        int ref = hostFile.getConstantPool().addMethodref("p.Host", "twice", "(I)J");
        CodeAttribute code = method.getMethodInfo().getCodeAttribute();
        assertArrayEquals(new byte[] { 27, (byte) 184, 0, (byte) ref, (byte) 173 }, code.getCode());   // iload_1 invokestatic lreturn
        // A long result takes two stack slots. The locals are this in slot 0 and the int in slot
        // 1, so the maximum for each is 2.
        assertEquals(2, code.getMaxStack());
        assertEquals(2, code.getMaxLocals());
        // Implementing leaves only the public flag, 0x1.
        assertEquals(0x1, method.getModifiers());
    }

    @Test
    void virtualTargetIsCalledOnThisWithMappedTypes() throws Exception
    {
        ClassInfo string = context.get("java.lang.String");
        MethodRef target = new MethodRef(string, "name", new ClassInfo[] { string, CharClass.doubleType }, host);
        target.setModifiers(0x1);
        MethodRef method = new MethodRef(string, "callName", new ClassInfo[] { string, CharClass.doubleType }, host);
        // The map is applied to the descriptor of the generated call, so the call uses
        // CharSequence for both the parameter and the return type.
        TypeMap map = new TypeMap();
        map.put("java/lang/String", "java/lang/CharSequence");
        method.implement(target, map);
        int ref = hostFile.getConstantPool().addMethodref("p.Host", "name",
            "(Ljava/lang/CharSequence;D)Ljava/lang/CharSequence;");
        // aload_0 aload_1 dload_2 invokevirtual areturn
        assertArrayEquals(new byte[] { 42, 43, 40, (byte) 182, 0, (byte) ref, (byte) 176 },
            method.getMethodInfo().getCodeAttribute().getCode());
        // this takes slot 0, the string slot 1, and the double slots 2 and 3, so 4 locals.
        assertEquals(4, method.getMethodInfo().getCodeAttribute().getMaxLocals());
    }

    @Test
    void copiesRenamesAndCompares() throws Exception
    {
        MethodRef target = new MethodRef(CharClass.intType, "twice", new ClassInfo[] { CharClass.intType }, host);
        target.setModifiers(0x9);
        MethodRef original = new MethodRef(CharClass.intType, "callTwice", new ClassInfo[] { CharClass.intType }, host);
        original.implement(target, null);
        ClassDefinition otherFile = new ClassDefinition("p.Other", "java.lang.Object", null, 0x21);
        // The extra entry shifts the indexes of p.Other's pool away from p.Host's, so the check
        // below shows that the copy's call operand was re-added to the new pool.
        otherFile.getConstantPool().add("filler");
        ClassInfo other = context.add(otherFile);
        MethodRef copy = new MethodRef(original, other, new Options());
        assertEquals("callTwice", copy.getName());
        assertEquals("(I)I", copy.getSignature());
        assertSame(otherFile.getConstantPool(), copy.getMethodInfo().getConstantPool());
        int ref = otherFile.getConstantPool().addMethodref("p.Host", "twice", "(I)I");
        // Offset 2 is the two-byte operand of invokestatic, after iload_1 at 0 and the opcode at
        // 1.
        assertEquals(ref, ByteUtil.readU16(copy.getMethodInfo().getCodeAttribute().getCode(), 2));
        assertEquals(original, copy);
        copy.setName("renamed");
        assertEquals("renamed", copy.getMethodInfo().getName());
        // Equality compares name and parameter types but not the return type: an int parameter
        // against a long one differs, while a void return still matches.
        assertNotEquals(copy, new MethodRef(CharClass.intType, "renamed", new ClassInfo[] { CharClass.longType }, other));
        assertEquals(copy, new MethodRef(CharClass.voidType, "renamed", new ClassInfo[] { CharClass.intType }, other));
        // The class name, method name and descriptor are joined with no separator.
        assertEquals("p.Otherrenamed(I)V", copy.toDisplayString());
    }

    @Test
    void methodOfAnotherPoolOrInAJvmClassIsRefused() throws Exception
    {
        // A MethodInfo over its own fresh pool: giving it to p.Host fails because the pools
        // differ. Giving it to a JVM class, or copying any method there, fails as an unmodifiable
        // class.
        MethodInfo foreign = new MethodInfo(new ConstantPool(), "f", "()V");
        assertThrows(MalformedDescriptorException.class, () -> MethodRef.create(foreign, host));
        ClassInfo string = context.get("java.lang.String");
        assertThrows(IllegalStateException.class, () -> MethodRef.create(foreign, string));
        MethodRef method = new MethodRef(CharClass.intType, "f", new ClassInfo[0], host);
        assertThrows(IllegalStateException.class, () -> new MethodRef(method, string, new Options()));
    }

    @Test
    void bodyOtherThanASingleReturnIsNotAbstract() throws Exception
    {
        MethodInfo info = new MethodInfo(hostFile.getConstantPool(), "f", "()V");
        // isAbstract reads the method's current code on each call, so later changes to info show
        // up at once.
        MethodRef method = MethodRef.create(info, host);
        assertFalse(method.isAbstract());
        // Only a body of exactly one return (177) counts as abstract. A nop before the return, or
        // a sipush with no return, does not.
        info.setCodeAttribute(new CodeAttribute(hostFile.getConstantPool(), 0, 0, new byte[] { (byte) 177 }, new int[0]));
        assertTrue(method.isAbstract());
        info.setCodeAttribute(new CodeAttribute(hostFile.getConstantPool(), 0, 0, new byte[] { 0, (byte) 177 }, new int[0]));
        assertFalse(method.isAbstract());
        info.setCodeAttribute(new CodeAttribute(hostFile.getConstantPool(), 0, 0, new byte[] { 17, 0 }, new int[0]));
        assertFalse(method.isAbstract());
    }
}
