package selrovo;

/** A method that cannot be made, copied or implemented as asked. */
public class MalformedDescriptorException extends Exception
{
    public MalformedDescriptorException(String message)
    {
        super(message);
    }

    public MalformedDescriptorException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
