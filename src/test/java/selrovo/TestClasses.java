/*
 * Turns methods into a real class and loads it. The class and Object entries, and every method
 * name and descriptor, are added to the pool first, because the pool is written before anything
 * that refers to its indexes. Each method is written with its access flags, name, descriptor and a
 * single Code attribute. The class-file version is 52.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Writes a class of methods over a pool, each Code attribute through its own write(), and loads it in the JVM. */
final class TestClasses
{
    static Class<?> load(ConstantPool pool, String name, MethodInfo... methods) throws Exception
    {
        int self = pool.addClass(name), object = pool.addClass("java.lang.Object");
        int[] names = new int[methods.length], descriptors = new int[methods.length];
        for (int i = 0; i < methods.length; i++) {
            names[i] = pool.add(methods[i].getName());
            descriptors[i] = pool.add(methods[i].getDescriptor());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        out.writeInt(52);
        out.writeShort(pool.getSize());
        // Index 0 is never written, and null slots are skipped, while the count written is the
        // pool's full size.
        for (int i = 1; i < pool.getSize(); i++)
            if (pool.getItem(i) != null)
                pool.getItem(i).writeTo(out);
        out.writeShort(0x21);
        out.writeShort(self);
        out.writeShort(object);
        // One int writes two zero counts, interfaces then fields.
        out.writeInt(0);        // no interfaces, no fields
        out.writeShort(methods.length);
        for (int i = 0; i < methods.length; i++) {
            out.writeShort(methods[i].getAccessFlags());
            out.writeShort(names[i]);
            out.writeShort(descriptors[i]);
            out.writeShort(1);
            methods[i].getCodeAttribute().write(out);
        }
        // No class attributes.
        out.writeShort(0);
        byte[] classFile = bytes.toByteArray();
        // An anonymous subclass reaches the protected defineClass. A null name lets the JVM take
        // the name from the bytes, and the test loader as parent lets the class see the JDK and
        // the test classes.
        return new ClassLoader(TestClasses.class.getClassLoader())
        {
            Class<?> define()
            {
                return defineClass(null, classFile, 0, classFile.length);
            }
        }.define();
    }
}
