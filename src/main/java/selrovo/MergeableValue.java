package selrovo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The type of a slot of a block's frame: the join of the types that every path brings into the block.
 * An incoming type may be the MergeableValue of another block, which may still widen, so incoming
 * types are kept as references; collect settles the join of all the plain types they reach.
 */
public class MergeableValue
    extends TypeValue
{
    private final List<TypeValue> sources = new ArrayList<>();
    private TypeValue settled;
    private boolean element;    // the type of the elements of the array type the sources join to

    MergeableValue(TypeValue initial)
    {
        super(null);
        sources.add(initial);
    }

    /** The type of the elements of array, which follows the join of array's slot as later paths widen it. */
    static MergeableValue componentOf(TypeValue array)
    {
        MergeableValue value = new MergeableValue(array);
        value.element = true;
        return value;
    }

    /** Records the type another path brings into the slot. */
    public void merge(TypeValue incoming)
        throws AnalysisException
    {
        if (settled != null)
            throw new AnalysisException("a type merged after it was settled: " + settled);
        for (TypeValue t : sources)
            if (t == incoming || !(t instanceof MergeableValue) && !(incoming instanceof MergeableValue)
                && t.isSameType(incoming))
                return;
        sources.add(incoming);
    }

    /** Settles the type once all paths are known; adds this value to list. */
    @Override
    public int collect(List list, int index, EvalContext context)
        throws ConstructionException
    {
        if (settled != null)
            return index;
        settled = join(context);
        list.add(this);
        return index + 1;
    }

    /** The join of the plain types reached through the incoming types; null context: no class lookups. */
    TypeValue join(EvalContext context)
        throws ConstructionException
    {
        TypeValue result = null;
        Set<TypeValue> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayDeque<TypeValue> todo = new ArrayDeque<>();
        todo.push(this);
        while (!todo.isEmpty() && result != TOP) {
            TypeValue t = todo.pop();
            if (t instanceof MergeableValue && ((MergeableValue) t).settled == null) {
                if (t != this && ((MergeableValue) t).element)
                    t = ((MergeableValue) t).join(context);
                else {
                    if (seen.add(t))
                        todo.addAll(((MergeableValue) t).sources);
                    continue;
                }
            }
            else if (t instanceof MergeableValue)
                t = ((MergeableValue) t).settled;
            result = result == null ? t : join(result, t, context);
        }
        result = result == null ? TOP : result;
        if (!element || result.getTag() == 5)   // the elements of null are null
            return result;
        return result.getTag() == 7 && result.className().startsWith("[") ? Analyzer.typeOf(result.className(), 1) : TOP;
    }

    // the settled type, or the join known so far
    private TypeValue value()
    {
        if (settled != null)
            return settled;
        try {
            return join(null);
        }
        catch (ConstructionException e) {
            return TOP;     // not thrown without a context
        }
    }

    private static TypeValue join(TypeValue a, TypeValue b, EvalContext context)
        throws ConstructionException
    {
        if (a.isSameType(b))
            return a;
        int tagA = a.getTag(), tagB = b.getTag();
        if (tagA == 5 && tagB == 7)     // null joins to the other reference
            return b;
        if (tagA == 7 && tagB == 5)
            return a;
        if (tagA != 7 || tagB != 7)
            return TOP;
        return new ObjectType(commonSuperclass(a.className().replace('/', '.'), b.className().replace('/', '.'),
                                               context));
    }

    // dotted names, arrays as descriptors
    private static String commonSuperclass(String a, String b, EvalContext context)
        throws ConstructionException
    {
        if (a.equals(b))
            return a;
        if (context == null)
            return "java.lang.Object";
        if (a.startsWith("[") || b.startsWith("[")) {
            if (isReferenceArray(a) && isReferenceArray(b)) {
                String element = commonSuperclass(elementOf(a), elementOf(b), context);
                return element.startsWith("[") ? "[" + element : "[L" + element + ";";
            }
            return "java.lang.Object";
        }
        Set<String> superclasses = new HashSet<>();
        for (ClassInfo c = context.get(a); c != null; c = c.getSuperclass())
            superclasses.add(c.getName());
        for (ClassInfo c = context.get(b); c != null; c = c.getSuperclass())
            if (superclasses.contains(c.getName()))
                return c.getName();
        return "java.lang.Object";
    }

    private static boolean isReferenceArray(String name)
    {
        return name.startsWith("[L") || name.startsWith("[[");
    }

    private static String elementOf(String array)
    {
        return array.charAt(1) == 'L' ? array.substring(2, array.length() - 1) : array.substring(1);
    }

    @Override
    public boolean isWide()
    {
        return value().isWide();
    }

    @Override
    public int getTag()
    {
        return value().getTag();
    }

    @Override
    public int getTypeData(ConstantPool pool)
    {
        return value().getTypeData(pool);
    }

    @Override
    String className()
    {
        return value().className();
    }

    @Override
    public String toString()
    {
        return value().toString();
    }
}
