/*
 * Assembles a public class demo.Signs whose static int method returns -1 or 1 by the sign of its
 * argument, registers it in an EvalContext and asks FrameBuilder for the method's StackMapTable.
 * It then resolves the same method through DescriptorResolver and prints its owner, name,
 * descriptor and static flag. Last, it serializes the frames attribute and parses it back with
 * Attribute.readAttribute to check that the data bytes survive the round trip.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import selrovo.Attribute;
import selrovo.ClassDefinition;
import selrovo.ClassInfo;
import selrovo.CodeWriter;
import selrovo.ConstantPool;
import selrovo.DescriptorResolver;
import selrovo.EvalContext;
import selrovo.FrameBuilder;
import selrovo.MemberAccess;
import selrovo.MethodInfo;
import selrovo.StackMapTable;

/** Builds a class with a branching method, computes its frames, looks the method up and reads the frames back. */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        EvalContext pool = new EvalContext();
        // Access flags 0x21 are ACC_PUBLIC plus ACC_SUPER.
        ClassDefinition file = new ClassDefinition("demo.Signs", "java.lang.Object", null, 0x21);
        ClassInfo signs = pool.add(file);
        ConstantPool constants = file.getConstantPool();

        // public static int sign(int x) { return x < 0 ? -1 : 1; }
        MethodInfo sign = new MethodInfo(constants, "sign", "(I)I");
        // 0x9 is ACC_PUBLIC plus ACC_STATIC, so no receiver takes local 0 and x sits there.
        sign.setAccessFlags(0x9);
        CodeWriter code = new CodeWriter(constants, 1);
        code.addOpcode(26);    // 0: iload_0
        code.growStack(1);
        code.addOpcode(156);   // 1: ifge 6
        // The 16-bit branch offset counts from the ifge itself: 1 + 5 lands on offset 6, the
        // iconst_1 path for x >= 0.
        code.addIndex(5);
        // The growStack calls follow the stack depth: after ifge consumes x it is 0, the depth
        // both paths start from.
        code.growStack(-1);
        code.addOpcode(2);     // 4: iconst_m1
        code.growStack(1);
        code.addOpcode(172);   // 5: ireturn
        code.growStack(-1);
        code.addOpcode(4);     // 6: iconst_1
        code.growStack(1);
        code.addOpcode(172);   // 7: ireturn
        sign.setCodeAttribute(code.toCodeAttribute());
        file.getMethods().add(sign);

        StackMapTable frames = FrameBuilder.computeFramesWithTable(pool, sign);
        System.out.println("frames of sign(I)I: " + hex(frames.getData()));

        MemberAccess found = new DescriptorResolver(pool).findMethod(signs, signs, null, "sign",
            new int[] { 324 }, new int[1], new String[1]);
        System.out.println("found: " + found.owner.getName() + "." + found.method.getName()
            + found.method.getDescriptor() + (found.isStatic() ? " (static)" : ""));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frames.write(new DataOutputStream(bytes));
        // The attribute is read back through the same constant pool so its name index resolves;
        // the check compares only the data bytes.
        Attribute read = Attribute.readAttribute(constants, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        System.out.println("read back: " + read.getName() + ", " + read.getLength() + " bytes, same data: "
            + Arrays.equals(read.getData(), frames.getData()));
    }

    /**
     * %02x on a Byte prints a negative value plus 256, so -1 shows as ff; trim drops the trailing
     * space.
     */
    static String hex(byte[] data)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : data)
            text.append(String.format("%02x ", b));
        return text.toString().trim();
    }
}
