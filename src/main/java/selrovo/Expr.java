package selrovo;

/** A signature node built around another: its encoding is written by appendOpen. */
public abstract class Expr
    extends Node
{
    @Override
    void appendTo(StringBuffer buf)
    {
        appendOpen(buf);
    }

    abstract void appendOpen(StringBuffer buf);
}
