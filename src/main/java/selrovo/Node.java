package selrovo;

/** A type node of a signature. */
public abstract class Node
{
    /** Appends this node's encoding. */
    abstract void appendTo(StringBuffer buf);
}
