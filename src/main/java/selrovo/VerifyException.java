package selrovo;

/** Code that cannot be split into basic blocks. */
public class VerifyException extends Exception
{
    public VerifyException(String message)
    {
        super(message);
    }
}
