package selrovo;

import java.util.List;

/**
 * A class of an EvalContext: one made from a ClassDefinition, a class of the running JVM
 * (read by reflection, with no definition), an array or a primitive.
 */
public class ClassInfo
    extends CharClass
{
    final EvalContext context;
    private final String name;
    private final ClassDefinition definition;
    private final Class<?> type;

    ClassInfo(EvalContext context, String name, ClassDefinition definition, Class<?> type)
    {
        this.context = context;
        this.name = name;
        this.definition = definition;
        this.type = type;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public ClassDefinition getDefinition()
    {
        return definition;
    }

    public ClassDefinition getClassFile()
    {
        return definition;
    }

    public EvalContext getContext()
    {
        return context;
    }

    public int getAccessFlags()
    {
        if (definition != null)
            return definition.getAccessFlags();
        if (type != null)
            return type.getModifiers();
        return 0x11;  // arrays and primitives: public final
    }

    @Override
    public ClassInfo getComponentType()
        throws ConstructionException
    {
        if (!isArray())
            throw new ConstructionException("not an array: " + name);
        return context.get(name.substring(0, name.length() - 2));
    }

    public ClassInfo getSuperclass()
        throws ConstructionException
    {
        String superName = null;
        if (definition != null)
            superName = definition.getSuperclass();
        else if (type != null && type.getSuperclass() != null)
            superName = type.getSuperclass().getName();
        else if (isArray())
            superName = "java.lang.Object";
        return superName == null ? null : context.get(superName);
    }

    public ClassInfo[] getInterfaces()
        throws ConstructionException
    {
        String[] names;
        if (definition != null) {
            names = definition.getInterfaces();
        }
        else if (type != null) {
            Class<?>[] interfaces = type.getInterfaces();
            names = new String[interfaces.length];
            for (int i = 0; i < names.length; i++)
                names[i] = interfaces[i].getName();
        }
        else {
            names = isArray() ? new String[] { "java.lang.Cloneable", "java.io.Serializable" } : new String[0];
        }
        ClassInfo[] result = new ClassInfo[names.length];
        for (int i = 0; i < names.length; i++)
            result[i] = context.get(names[i]);
        return result;
    }

    /** Whether a value of this type may be used where other is declared. */
    public boolean isAssignableTo(ClassInfo other)
        throws ConstructionException
    {
        if (this == other || name.equals(other.getName()))
            return true;
        if (isPrimitive() || other.isPrimitive())
            return false;
        if (isArray() && other.isArray()) {
            ClassInfo component = getComponentType();
            return !component.isPrimitive() && component.isAssignableTo(other.getComponentType());
        }
        ClassInfo superclass = getSuperclass();
        if (superclass != null && superclass.isAssignableTo(other))
            return true;
        for (ClassInfo i : getInterfaces())
            if (i.isAssignableTo(other))
                return true;
        return false;
    }

    /** The first method of this class's definition with that name. */
    public MemberHandle getMember(String memberName)
        throws ConstructionException
    {
        if (definition != null) {
            List<MethodInfo> methods = definition.getMethods();
            for (MethodInfo m : methods)
                if (m.getName().equals(memberName))
                    return new MemberHandle(this, m);
        }
        throw new ConstructionException("no member " + memberName + " in " + name);
    }

    /** Only a class made from a ClassDefinition may be changed. */
    public void checkModifiable()
    {
        if (definition == null)
            throw new IllegalStateException(name + " cannot be modified");
    }
}
