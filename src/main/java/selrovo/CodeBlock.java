package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/** Stack-map frames of a method's code, as the class-file attribute "StackMapTable" holds them. */
public class CodeBlock
    extends Attribute
{
    static final String NAME = "StackMapTable";

    CodeBlock(ConstantPool pool, int nameIndex, DataInputStream in)
        throws IOException
    {
        super(pool, nameIndex, in);
    }

    CodeBlock(ConstantPool pool, byte[] data)
    {
        super(pool, NAME, data);
    }
}
