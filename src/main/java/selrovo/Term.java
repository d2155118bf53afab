package selrovo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/** An entry of a ConstantPool, at the index it was given. */
abstract class Term
{
    int index;

    Term(int index)
    {
        this.index = index;
    }

    /** The entry's tag in the class-file format. */
    public abstract int getKind();

    /** Copies this entry into ncp, with class names mapped through table; returns its index there. */
    public abstract int resolve(ConstantPool cp, ConstantPool ncp, Map table);

    public abstract void writeTo(DataOutputStream out) throws IOException;

    public abstract void printTo(PrintWriter out);
}
