package selrovo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The constant pool of a class: a list of Term entries from index 1. */
public class ConstantPool
{
    static final int UTF8 = 1, INTEGER = 3, FLOAT = 4, LONG = 5, DOUBLE = 6, CLASS = 7, STRING = 8,
        FIELDREF = 9, METHODREF = 10, INTERFACE_METHODREF = 11, NAME_AND_TYPE = 12,
        METHOD_HANDLE = 15, METHOD_TYPE = 16, DYNAMIC = 17, INVOKE_DYNAMIC = 18;

    private final ArrayList<Term> items = new ArrayList<>();
    private final HashMap<Term, Integer> lookup = new HashMap<>();
    String thisClass;   // the class whose pool this is, dotted, if known

    public ConstantPool()
    {
        items.add(null);
    }

    public int getSize()
    {
        return items.size();
    }

    Term getItem(int index)
    {
        return items.get(index);
    }

    private int addItem(Term term)
    {
        Integer found = lookup.get(term);
        if (found != null)
            return found;
        int index = items.size();
        term.index = index;
        items.add(term);
        if (term.getKind() == LONG || term.getKind() == DOUBLE)
            items.add(null);   // these take two slots
        lookup.put(term, index);
        return index;
    }

    int addEntry(int tag, int first, int second, Object value)
    {
        return addItem(new PoolEntry(0, tag, first, second, value));
    }

    /** Adds or finds a UTF-8 entry. */
    public int add(String value)
    {
        return addItem(new StringNode(value, 0));
    }

    /** The index of an attribute's name, added if missing. */
    public int indexOf(String name)
    {
        return add(name);
    }

    public String getString(int index)
    {
        return ((StringNode) items.get(index)).value;
    }

    public int getTag(int index)
    {
        return items.get(index).getKind();
    }

    private PoolEntry entry(int index)
    {
        return (PoolEntry) items.get(index);
    }

    /** Adds a class entry; the name may be dotted or internal, an array as a descriptor. */
    public int addClass(String name)
    {
        return addEntry(CLASS, add(name.replace('.', '/')), 0, null);
    }

    /** The name of a class entry, dotted (arrays as descriptors). */
    public String getClassInfo(int index)
    {
        return getString(entry(index).first).replace('/', '.');
    }

    public int addStringLiteral(String value)
    {
        return addEntry(STRING, add(value), 0, null);
    }

    public int addInteger(int value)
    {
        return addEntry(INTEGER, 0, 0, value);
    }

    public int addNameAndType(String name, String descriptor)
    {
        return addEntry(NAME_AND_TYPE, add(name), add(descriptor), null);
    }

    public int addFieldref(String className, String name, String descriptor)
    {
        return addEntry(FIELDREF, addClass(className), addNameAndType(name, descriptor), null);
    }

    public int addMethodref(String className, String name, String descriptor)
    {
        return addEntry(METHODREF, addClass(className), addNameAndType(name, descriptor), null);
    }

    public int addInterfaceMethodref(String className, String name, String descriptor)
    {
        return addEntry(INTERFACE_METHODREF, addClass(className), addNameAndType(name, descriptor), null);
    }

    // the name-and-type of a field, method or dynamic reference
    private PoolEntry nameAndType(int index)
    {
        return entry(entry(index).second);
    }

    /** The descriptor of a field, method or dynamic reference, or of a method type. */
    public String getRefDescriptor(int index)
    {
        PoolEntry e = entry(index);
        return getString(e.tag == METHOD_TYPE ? e.first : nameAndType(index).second);
    }

    public String getRefName(int index)
    {
        return getString(nameAndType(index).first);
    }

    /** The class of a field or method reference, dotted. */
    public String getRefClass(int index)
    {
        return getClassInfo(entry(index).first);
    }

    /** Copies entry index into dest, class names mapped through classMap; returns its index there. */
    public int copy(int index, ConstantPool dest, Map classMap)
    {
        return index == 0 ? 0 : items.get(index).resolve(this, dest, classMap);
    }
}
