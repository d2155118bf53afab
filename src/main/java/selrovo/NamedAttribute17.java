package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

/** An attribute that Attribute.readAttribute tells by its name; its data is kept as read. */
class NamedAttribute17
    extends Attribute
{
    NamedAttribute17(ConstantPool pool, int nameIndex, DataInputStream in)
        throws IOException
    {
        super(pool, nameIndex, in);
    }
}
