package selrovo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The type of a value on the operand stack or in a local variable: a primitive kind, a class
 * of the pool, or TOP (no usable value). It serves two analyses: the stack-map frames
 * (tags of the class-file verification types) and the merging of types at join points.
 */
public class TypeValue
{
    /** No usable value: an unset slot, the second slot of a long or double, or a conflict. */
    public static final TypeValue TOP = new TypeValue(null);
    public static final TypeValue INTEGER = new TypeValue(CharClass.intType);
    public static final TypeValue FLOAT = new TypeValue(CharClass.floatType);
    public static final TypeValue LONG = new TypeValue(CharClass.longType);
    public static final TypeValue DOUBLE = new TypeValue(CharClass.doubleType);
    /** Types that cannot be joined. */
    public static final TypeValue NONE = TOP;
    /** A type not known yet: joined with another it gives the other. */
    public static final TypeValue ANY = new TypeValue(null);
    /** java.lang.Object. */
    public static final TypeValue ROOT;

    static {
        try {
            ROOT = new TypeValue(new EvalContext().get("java.lang.Object"));
        }
        catch (ConstructionException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final ClassInfo node;

    TypeValue(ClassInfo node)
    {
        this.node = node;
    }

    /** The type of values of a class; a primitive gives its stack kind. */
    public static TypeValue forClass(ClassInfo type)
    {
        if (!type.isPrimitive())
            return new TypeValue(type);
        switch (((ConstantOperand) type).getDescriptor()) {
            case 'J': return LONG;
            case 'D': return DOUBLE;
            case 'F': return FLOAT;
            case 'V': return TOP;
            default: return INTEGER;
        }
    }

    /** A new array of n slots, all TOP. */
    public static TypeValue[] newArray(int n)
    {
        TypeValue[] values = new TypeValue[n];
        Arrays.fill(values, TOP);
        return values;
    }

    public ClassInfo getNode()
    {
        return node;
    }

    /** The element type of an array type, else null. */
    public TypeValue getOther()
    {
        try {
            return node != null && node.isArray() ? forClass(node.getComponentType()) : null;
        }
        catch (ConstructionException e) {
            return null;
        }
    }

    /** The number of slots a value of this type takes. */
    public int depth()
    {
        return isWide() ? 2 : 1;
    }

    /** Whether this is the type of the null reference. */
    public boolean isNull()
    {
        return false;
    }

    /** Whether this is a reference type. */
    public boolean isConstant()
    {
        return node != null && !node.isPrimitive();
    }

    /** Whether the type changed since the last call. */
    boolean consumeChanged()
    {
        return false;
    }

    /** Whether a value of type other may be stored where this type is declared. */
    public boolean add(TypeValue other)
    {
        if (other == this || equals(other))
            return true;
        if (other instanceof ResolutionState)
            return ((ResolutionState) other).merge(this);
        if (!isConstant() || !other.isConstant())
            return false;
        if (other.isNull())
            return true;
        try {
            return other.getNode() != null && other.getNode().isAssignableTo(node);
        }
        catch (ConstructionException e) {
            return false;
        }
    }

    /** The join of two types: the most specific type both may be stored in. */
    public TypeValue intersect(TypeValue other)
    {
        if (other == null || other == this || other == ANY || equals(other))
            return this;
        if (this == ANY)
            return other;
        if (this == NONE || other == NONE)
            return NONE;
        if (other instanceof ResolutionState)
            return other.intersect(this);
        if (!isConstant() || !other.isConstant())
            return NONE;
        if (isNull() || add(other))
            return isNull() ? other : this;
        if (other.isNull() || other.add(this))
            return other;
        try {
            for (ClassInfo c = node.getSuperclass(); c != null; c = c.getSuperclass())
                if (c.getSuperclass() != null && other.getNode().isAssignableTo(c))
                    return forClass(c);
        }
        catch (ConstructionException e) {
            return ROOT;
        }
        Map common = commonEntries(collectHierarchy(node, null), collectHierarchy(other.getNode(), null));
        if (common.isEmpty())
            return ROOT;
        if (common.size() == 1)
            return forClass((ClassInfo) common.values().iterator().next());
        return new ResolutionState(common);
    }

    /** Adds the interfaces of a class and of its superclasses, and theirs, by name; an interface adds itself too. */
    static Map collectHierarchy(ClassInfo type, Map into)
    {
        if (into == null)
            into = new HashMap();
        if (type != null && TypeUtil.isInterface(type.getAccessFlags()))
            into.put(type.getName(), type);
        try {
            for (ClassInfo c = type; c != null; c = c.getSuperclass())
                for (ClassInfo i : c.getInterfaces()) {
                    into.put(i.getName(), i);
                    collectHierarchy(i, into);
                }
        }
        catch (ConstructionException e) {
            // a class the pool cannot find adds nothing
        }
        return into;
    }

    /** The entries of a whose names are also in b. */
    static Map commonEntries(Map a, Map b)
    {
        Map result = new HashMap();
        for (Iterator i = a.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (b.containsKey(e.getKey()))
                result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    //-- stack-map frames

    public boolean isWide()
    {
        return node == CharClass.longType || node == CharClass.doubleType;
    }

    /** The verification-type tag of the class-file format. */
    public int getTag()
    {
        if (node == null)
            return 0;
        if (!node.isPrimitive())
            return 7;
        switch (((ConstantOperand) node).getDescriptor()) {
            case 'F': return 2;
            case 'D': return 3;
            case 'J': return 4;
            default: return 1;
        }
    }

    /** The name a class entry of the pool takes for this reference type. */
    String className()
    {
        return TypeDescriptors.descriptorOf(node);
    }

    /** The data that follows the tag: the class index of a reference type, else 0. */
    public int getTypeData(ConstantPool pool)
    {
        return getTag() == 7 ? pool.addClass(className()) : 0;
    }

    /** A copy for a block's frame, which later paths into the block may widen. */
    public TypeValue copy()
    {
        return new MergeableValue(this);
    }

    /** Settles the type of this slot once all paths are known; returns the next index of list. */
    public int collect(List list, int index, EvalContext context)
        throws ConstructionException
    {
        return index;
    }

    /** Whether both give the same verification type; two uninitialized objects must come from one new. */
    public boolean isSameType(TypeValue other)
    {
        int tag = getTag();
        if (tag != other.getTag())
            return false;
        if (tag == 7)
            return className().equals(other.className());
        return tag != 8 || getTypeData(null) == other.getTypeData(null);
    }

    @Override
    public boolean equals(Object o)
    {
        if (node == null || o == null || o.getClass() != getClass())
            return o == this;
        TypeValue t = (TypeValue) o;
        return t.node != null && node.getName().equals(t.node.getName());
    }

    @Override
    public int hashCode()
    {
        return node == null ? System.identityHashCode(this) : node.getName().hashCode();
    }

    @Override
    public String toString()
    {
        return node == null ? (this == ANY ? "any" : "top") : node.getName();
    }
}
