package selrovo;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;

/**
 * A class of an EvalContext: one made from a ClassDefinition, a class of the running JVM
 * (read by reflection, with no class file to modify), an array or a primitive.
 */
public class ClassInfo
    extends CharClass
{
    final EvalContext context;
    private final String name;
    private final ClassDefinition definition;
    private final Class<?> type;
    private ClassDefinition reflected;     // of a JVM class: its declared methods, read when first asked for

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

    /** The definition of a pool class; of a class of the running JVM, the methods it declares, with no code. */
    public ClassDefinition getDefinition()
    {
        if (definition != null || type == null)
            return definition;
        if (reflected == null) {
            String[] interfaces = new String[type.getInterfaces().length];
            for (int i = 0; i < interfaces.length; i++)
                interfaces[i] = type.getInterfaces()[i].getName();
            reflected = new ClassDefinition(name, type.getSuperclass() == null ? null : type.getSuperclass().getName(),
                                            interfaces, type.getModifiers());
            for (Method m : type.getDeclaredMethods()) {
                MethodInfo info = new MethodInfo(reflected.getConstantPool(), m.getName(),
                    MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString());
                info.setAccessFlags(m.getModifiers());  // with the bridge flag, which the lookup skips
                reflected.getMethods().add(info);
            }
        }
        return reflected;
    }

    /** The class file of a pool class, which may be changed; null for the other classes. */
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
        if (getDefinition() != null) {
            List<MethodInfo> methods = getDefinition().getMethods();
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
