/*
 * The type of the null reference, as a constant value with frame tag 5.
 */
package selrovo;

/** The type of the null reference. */
public class NullValue
    extends TypeValue
{
    public NullValue()
    {
        super(null);
    }

    @Override
    public boolean isNull()
    {
        return true;
    }

    @Override
    public boolean isConstant()
    {
        return true;
    }

    @Override
    public int getTag()
    {
        // MergeableValue.join reads tag 5 as null and joins it to a tag-7 reference.
        return 5;
    }

    @Override
    public boolean equals(Object o)
    {
        // All NullValue instances are equal, so hashCode returns a fixed value to match.
        return o instanceof NullValue;
    }

    @Override
    public int hashCode()
    {
        return 5;
    }

    @Override
    public String toString()
    {
        return "null";
    }
}
