package selrovo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/** A class named as Class.getName() names it: a reference type of the frames, and a reflective type. */
public class ObjectType
    extends TypeValue
{
    private final String name;

    public ObjectType(String name)
    {
        super(null);
        this.name = name;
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
        return 7;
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
