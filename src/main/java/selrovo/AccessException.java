package selrovo;

/** An IllegalAccessException of a reflective call, unchecked. */
public class AccessException extends RuntimeException
{
    public AccessException(IllegalAccessException cause)
    {
        super(cause.getMessage(), cause);
    }
}
