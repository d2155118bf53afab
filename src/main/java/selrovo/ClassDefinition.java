/*
 * Keeps a class in memory: its dotted name, superclass name, interface names and access flags,
 * plus a constant pool and a method list that it owns and callers fill in. Names and flags are
 * fixed at construction; the pool and the method list are handed out live, so changes made through
 * the getters go into this definition.
 */
package selrovo;

import java.util.ArrayList;
import java.util.List;

/** A class file in memory: names, access flags, constant pool and methods. */
public class ClassDefinition
{
    private final String name;
    private final String superName;
    private final String[] interfaces;
    private final int accessFlags;
    private final ConstantPool pool = new ConstantPool();
    private final List<MethodInfo> methods = new ArrayList<>();

    /** Names are dotted; superName is null only for java.lang.Object. */
    public ClassDefinition(String name, String superName, String[] interfaces, int accessFlags)
    {
        this.name = name;
        this.superName = superName;
        // A null interface array becomes an empty one, so getInterfaces never returns null.
        this.interfaces = interfaces == null ? new String[0] : interfaces;
        this.accessFlags = accessFlags;
        // The pool starts empty, so its own name's UTF-8 entry takes index 1 and the class entry
        // index 2.
        pool.addClass(name);
        pool.thisClass = name;
    }

    public String getName()
    {
        return name;
    }

    public String getSuperclass()
    {
        return superName;
    }

    public String[] getInterfaces()
    {
        return interfaces;
    }

    public int getAccessFlags()
    {
        return accessFlags;
    }

    public ConstantPool getConstantPool()
    {
        return pool;
    }

    public List<MethodInfo> getMethods()
    {
        return methods;
    }
}
