package selrovo;

/** A cell of a list: its value and the next cell. */
public class TypeNode
{
    private final Object value;
    private final TypeNode next;

    public TypeNode(Object value, TypeNode next)
    {
        this.value = value;
        this.next = next;
    }

    public Object getValue()
    {
        return value;
    }

    public TypeNode getNext()
    {
        return next;
    }
}
