/*
 * Holds one character, either given directly or taken from a normalized name, and renders it raw
 * into a buffer or through TypeDescriptors as a class name or CharClass.
 */
package selrovo;

public class CharNode
    extends Node
{
    char value;

    CharNode(char value)
    {
        this.value = value;
    }

    public CharNode(String encoded)
    {
        // An empty normalized name makes charAt(0) throw StringIndexOutOfBoundsException.
        this(TypeDescriptors.normalizeName(encoded).charAt(0));
    }

    public char getValue()
    {
        return value;
    }

    public CharClass toCharClass()
    {
        return TypeDescriptors.getPrimitiveType(value);
    }

    @Override
    public String toString()
    {
        return TypeDescriptors.getClassName(Character.toString(value));
    }

    @Override
    void appendTo(StringBuffer buf)
    {
        buf.append(value);
    }
}
