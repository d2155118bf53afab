package selrovo;

/** A type as a source names it: type code (307 for a class), array dimensions and class name. */
public class TypeRef
{
    private final int typeCode;
    private final int arrayDims;
    private final String className;

    public TypeRef(int typeCode, int arrayDims, String className)
    {
        this.typeCode = typeCode;
        this.arrayDims = arrayDims;
        this.className = className;
    }

    public int getTypeCode()
    {
        return typeCode;
    }

    public int getArrayDims()
    {
        return arrayDims;
    }

    public String getClassName()
    {
        return className;
    }

    /** Joins the parts of a qualified name with the separator. */
    public static String nameOf(TypeNode parts, char separator)
    {
        StringBuilder name = new StringBuilder();
        for (TypeNode n = parts; n != null; n = n.getNext()) {
            if (n != parts)
                name.append(separator);
            name.append(n.getValue());
        }
        return name.toString();
    }
}
