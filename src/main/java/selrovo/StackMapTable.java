package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/** Stack-map frames of a method's code, as the class-file attribute "StackMap" holds them. */
public class StackMapTable
    extends Attribute
{
    static final String NAME = "StackMap";

    StackMapTable(ConstantPool pool, int nameIndex, DataInputStream in)
        throws IOException
    {
        super(pool, nameIndex, in);
    }

    StackMapTable(ConstantPool pool, byte[] data)
    {
        super(pool, NAME, data);
    }
}
