package selrovo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

// Stand-in for the snippet compiler's check of a field reference; a whole Java-source compiler is
// not rebuilt here. It looks the reference up in the constant pool the ScriptCompiler on this thread
// writes to and tells whether the field it names is static, found by reflection on the running JVM.
class ValueChecker
{
    private static final ThreadLocal<ConstantPool> pool = new ThreadLocal<>();

    static void use(ConstantPool constantPool)
    {
        pool.set(constantPool);
    }

    /** Whether the field reference at index names a static field, which needs no receiver. */
    static boolean accepts(int index)
    {
        ConstantPool p = pool.get();
        if (p == null || index <= 0 || index >= p.getSize() || p.getItem(index) == null
            || p.getTag(index) != ConstantPool.FIELDREF)
            return false;
        String name = p.getRefName(index);
        try {
            Class<?> owner = Class.forName(p.getRefClass(index), false, ValueChecker.class.getClassLoader());
            for (Class<?> c = owner; c != null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getName().equals(name))
                        return Modifier.isStatic(f.getModifiers());
            return Modifier.isStatic(owner.getField(name).getModifiers());   // a constant of an interface
        }
        catch (ClassNotFoundException | LinkageError | NoSuchFieldException e) {
            return false;
        }
    }
}
