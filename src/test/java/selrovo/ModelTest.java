/*
 * Tests the class-file model. TypeDescriptors builds descriptors from pool types and parses them
 * back, counts their arguments and edits or remaps their class names. SignatureReader steps
 * through a descriptor one type at a time, and signature nodes write array encodings. A
 * constant-pool string entry is written, read, printed and copied into another pool. Generic
 * attributes are written, read, copied, found and removed. InstructionStream steps through code by
 * instruction, past a padded tableswitch, and refuses a truncated instruction.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelTest
{
    @Test
    void descriptorsBuiltFromPoolTypesParseBack() throws Exception
    {
        EvalContext pool = new EvalContext();
        ClassInfo string = pool.get("java.lang.String");
        ClassInfo strings = pool.get("java.lang.String[]");
        String descriptor = TypeDescriptors.buildMethodDescriptor(CharClass.longType,
            new CharClass[] { CharClass.intType, string, strings });
        assertEquals("(ILjava/lang/String;[Ljava/lang/String;)J", descriptor);
        CharClass[] parsed = TypeDescriptors.getArgumentTypes(descriptor, pool);
        assertSame(CharClass.intType, parsed[0]);
        assertSame(string, parsed[1]);
        assertSame(CharClass.longType, TypeDescriptors.getReturnType(descriptor, pool));
        assertEquals(3, TypeDescriptors.getArgumentCount(descriptor));
        // Each of int, String and String[] takes one slot, so the size is 3; getSize gives -1 for
        // a whole method descriptor.
        assertEquals(3, TypeDescriptors.getArgumentsSize(descriptor));
        assertEquals(-1, TypeDescriptors.getSize(descriptor));
        assertEquals("java.lang.String", TypeDescriptors.getClassName("Ljava/lang/String;"));
        assertEquals("java/lang/String", TypeDescriptors.descriptorOf(string));
        assertEquals("[Ljava/lang/String;", TypeDescriptors.descriptorOf(strings));
    }

    @Test
    void descriptorEditsAndRemapping()
    {
        assertEquals("(ILa/New;[La/New;)La/Newer;",
            TypeDescriptors.remapClassDescriptor("(ILa/Old;[La/Old;)La/Newer;", "a/Old", "a/New"));
        // Only whole class names are replaced: a/OldX keeps its name even though it begins with
        // a/Old.
        assertEquals("(La/OldX;)V", TypeDescriptors.remapClassDescriptor("(La/OldX;)V", "a/Old", "a/New"));
        Map names = new HashMap();
        names.put("a/B", "c/D");
        // Names missing from the map, such as a/X, stay as they are.
        assertEquals("(La/X;Lc/D;)Lc/D;", TypeDescriptors.remapDescriptor("(La/X;La/B;)La/B;", names));
        // A dotted class name goes into the descriptor in slash form with L and ;.
        assertEquals("(IJLa/B;)V", TypeDescriptors.appendParameterClass("a.B", "(IJ)V"));
        assertEquals("(I)La/B;", TypeDescriptors.replaceReturnType("a.B", "(I)V"));
        assertEquals("(ID)V", TypeDescriptors.insertParameterType(CharClass.doubleType, "(I)V"));
        // Only the parameter lists are compared; the return types may differ.
        assertTrue(TypeDescriptors.matchesArgumentPrefix("(I)J", "(I)V"));
        assertFalse(TypeDescriptors.matchesArgumentPrefix("(I)J", "(J)J"));
        assertEquals(2, TypeDescriptors.getDimensions("[[I"));
    }

    @Test
    void unknownClassIsAConstructionException()
    {
        assertThrows(ConstructionException.class, () -> new EvalContext().get("no.such.Type"));
        // Asking int for an array component type fails the same way as an unknown class.
        assertThrows(ConstructionException.class, () -> CharClass.intType.getComponentType());
    }

    @Test
    void signatureReaderWalksEachType()
    {
        SignatureReader reader = new SignatureReader("(I[JLjava/lang/String;)V");
        StringBuilder seen = new StringBuilder();
        while (reader.hasNext()) {
            int start = reader.skipType();
            seen.append(start).append(reader.currentChar()).append(reader.isInParameters() ? "p" : "r")
                .append(reader.isTwoSlot() ? "2 " : " ");
        }
        assertEquals("1Ip 2[p 4Lp 23Vr ", seen.toString());
    }

    @Test
    void signatureNodesEncodePrimitivesAndArrays()
    {
        StringBuffer buf = new StringBuffer();
        // Each repeat puts one [ before the inner node's code.
        new Repeat(2, new CharNode('I')).appendTo(buf);
        assertEquals("[[I", buf.toString());
        assertSame(CharClass.intType, new CharNode('I').toCharClass());
    }

    @Test
    void stringEntryIsWrittenReadPrintedAndCopied() throws Exception
    {
        ConstantPool pool = new ConstantPool();
        int index = pool.add("hello");
        // Adding an equal string gives back the index it already has.
        assertEquals(index, pool.add("hello"));
        StringNode entry = (StringNode) pool.getItem(index);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entry.writeTo(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // writeTo writes the tag byte first; the stream constructor expects it already read, so it
        // reads only the rest.
        assertEquals(StringNode.TYPE_TAG, in.readByte());
        StringNode read = new StringNode(in, index);
        assertEquals(entry, read);
        StringWriter printed = new StringWriter();
        read.printTo(new PrintWriter(printed, true));
        assertTrue(printed.toString().startsWith("hello"));
        ConstantPool other = new ConstantPool();
        // "first" takes the index "hello" holds in pool, so the copy must land at a different
        // index.
        other.add("first");
        int copied = read.resolve(pool, other, null);
        assertEquals("hello", other.getString(copied));
        assertNotEquals(index, copied);
    }

    @Test
    void attributeWrittenReadFoundAndRemoved() throws Exception
    {
        ConstantPool pool = new ConstantPool();
        Attribute attribute = new Attribute(pool, "Custom", new byte[] { 1, 2, 3 });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ArrayList list = new ArrayList();
        list.add(attribute);
        Attribute.writeAll(list, new DataOutputStream(bytes));
        // 2 bytes of name index, 4 of length, then the 3 data bytes, as in a class-file attribute.
        assertEquals(9, bytes.size());
        Attribute read = Attribute.readAttribute(pool, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("Custom", read.getName());
        assertArrayEquals(new byte[] { 1, 2, 3 }, read.getData());
        assertEquals(9, Attribute.totalLength(list));
        ConstantPool other = new ConstantPool();
        Attribute copy = (Attribute) Attribute.copyAll(list, other).get(0);
        assertEquals("Custom", copy.getName());
        // Copies are bound to the target pool, not the one they came from.
        assertSame(other, copy.getPool());
        list.add(new Attribute(pool, "Other", new byte[0]));
        assertSame(attribute, Attribute.findByName(list, "Custom"));
        // Removal returns the removed attribute and leaves only "Other".
        assertSame(attribute, Attribute.removeByName(list, "Custom"));
        assertNull(Attribute.findByName(list, "Custom"));
        assertEquals(1, list.size());
    }

    @Test
    void truncatedAttributeIsAnIOException()
    {
        ConstantPool pool = new ConstantPool();
        // The length field claims 5 data bytes but only one follows, so the read runs off the end;
        // the name index fits in one byte only while it is below 256.
        byte[] bytes = { 0, (byte) pool.add("Custom"), 0, 0, 0, 5, 1 };
        assertThrows(java.io.EOFException.class,
            () -> Attribute.readAttribute(pool, new DataInputStream(new ByteArrayInputStream(bytes))));
    }

    @Test
    void codeIsSteppedByInstruction() throws Exception
    {
        ConstantPool pool = new ConstantPool();
        // iconst_0; tableswitch (padded) 0..0; return
        byte[] code = { 3, (byte) 170, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, (byte) 177 };
        InstructionStream it = new CodeAttribute(pool, 1, 0, code, new int[0]).iterator();
        assertEquals(0, it.next());
        assertEquals(1, it.next());
        assertEquals(20, it.next());
        assertEquals(177, it.byteAt(20));
        assertFalse(it.hasNext());
        // sipush needs two operand bytes but has one.
        InstructionStream truncated = new CodeAttribute(pool, 1, 0, new byte[] { 17, 0 }, new int[0]).iterator();
        assertThrows(BytecodeException.class, truncated::next);
    }
}
