/*
 * Holds one method's name, descriptor, access flags and code attribute, and writes each name and
 * descriptor it is given into the constant pool passed to the constructor. Flags start at 0 and
 * the code attribute starts as null until their setters are called.
 */
package selrovo;

/** A method of a class file: name, descriptor, access flags and code. */
public class MethodInfo
    implements ClassData
{
    private final ConstantPool pool;
    private String name;
    private final String descriptor;
    private int accessFlags;
    private CodeAttribute code;

    public MethodInfo(ConstantPool pool, String name, String descriptor)
    {
        this.pool = pool;
        this.name = name;
        this.descriptor = descriptor;
        // Both strings are entered into the pool as soon as the method is made.
        pool.add(name);
        pool.add(descriptor);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        // The new name is added to the pool, and the old name's entry is left in place.
        pool.add(name);
    }

    @Override
    public String getDescriptor()
    {
        return descriptor;
    }

    public int getAccessFlags()
    {
        return accessFlags;
    }

    public void setAccessFlags(int accessFlags)
    {
        this.accessFlags = accessFlags;
    }

    @Override
    public CodeAttribute getCodeAttribute()
    {
        // Null until setCodeAttribute has been called.
        return code;
    }

    public void setCodeAttribute(CodeAttribute code)
    {
        this.code = code;
    }

    public ConstantPool getConstantPool()
    {
        return pool;
    }

    @Override
    public ConstantPool getConstPool()
    {
        return getConstantPool();
    }
}
