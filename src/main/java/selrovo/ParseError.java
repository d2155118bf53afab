/*
 * An unchecked exception that carries only a message.
 */
package selrovo;

/** Unreadable attribute data. */
public class ParseError extends RuntimeException
{
    public ParseError(String message)
    {
        super(message);
    }
}
