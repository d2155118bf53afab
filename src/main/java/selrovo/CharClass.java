package selrovo;

/** A type known to a class pool: a class, an interface, an array or a primitive. */
public abstract class CharClass
{
    public static final ClassInfo booleanType = new ConstantOperand("boolean", 'Z', 1);
    public static final ClassInfo byteType = new ConstantOperand("byte", 'B', 1);
    public static final ClassInfo charType = new ConstantOperand("char", 'C', 1);
    public static final ClassInfo shortType = new ConstantOperand("short", 'S', 1);
    public static final ClassInfo intType = new ConstantOperand("int", 'I', 1);
    public static final ClassInfo longType = new ConstantOperand("long", 'J', 2);
    public static final ClassInfo floatType = new ConstantOperand("float", 'F', 1);
    public static final ClassInfo doubleType = new ConstantOperand("double", 'D', 2);
    public static final ClassInfo voidType = new ConstantOperand("void", 'V', 0);

    static final ClassInfo[] primitives = {
        booleanType, byteType, charType, shortType, intType, longType, floatType, doubleType, voidType
    };

    /** The Java name: dotted, arrays as "X[]". */
    public abstract String getName();

    public boolean isArray()
    {
        return getName().endsWith("[]");
    }

    public boolean isPrimitive()
    {
        return false;
    }

    /** The element type of an array. */
    public abstract ClassInfo getComponentType() throws ConstructionException;
}
