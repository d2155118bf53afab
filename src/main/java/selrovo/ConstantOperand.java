package selrovo;

/** A primitive type: its descriptor character and its size in slots. */
public class ConstantOperand
    extends ClassInfo
{
    private final char descriptor;
    private final int size;

    ConstantOperand(String name, char descriptor, int size)
    {
        super(null, name, null, null);
        this.descriptor = descriptor;
        this.size = size;
    }

    public char getDescriptor()
    {
        return descriptor;
    }

    public int getSize()
    {
        return size;
    }

    @Override
    public boolean isPrimitive()
    {
        return true;
    }
}
