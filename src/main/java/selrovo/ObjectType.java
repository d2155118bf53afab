package selrovo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/** A class named as Class.getName() names it: a reference type of the frames, and a reflective type. */
public class ObjectType
    extends TypeValue
{
    private final String name;
    private final int offset;   // of the new instruction that made an uninitialized object; -1 initialized, -2 the uninitialized this of a constructor

    public ObjectType(String name)
    {
        this(name, -1);
    }

    /** An object of class name made by the new instruction at offset and not initialized yet. */
    ObjectType(String name, int offset)
    {
        super(null);
        this.name = name;
        this.offset = offset;
    }

    public String getName()
    {
        return name;
    }

    /** The class of that name in the running JVM. */
    public Class getType()
    {
        try {
            return Class.forName(name, false, ObjectType.class.getClassLoader());
        }
        catch (ClassNotFoundException e) {
            throw new TypeNotPresentException(name, e);
        }
    }

    /** The public methods of the class, in one stable order. */
    public Method[] getMethods()
    {
        Method[] methods = getType().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::toString));
        return methods;
    }

    @Override
    public boolean isConstant()
    {
        return true;
    }

    @Override
    public int getTag()
    {
        return offset == -1 ? 7 : offset == -2 ? 6 : 8;
    }

    /** The class index, or for an uninitialized object the offset of its new instruction. */
    @Override
    public int getTypeData(ConstantPool pool)
    {
        return offset == -1 ? super.getTypeData(pool) : Math.max(offset, 0);
    }

    @Override
    String className()
    {
        return name.replace('.', '/');
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ObjectType && ((ObjectType) o).name.equals(name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
