package selrovo;

/** Malformed bytecode met while stepping through a method's code. */
public class BytecodeException extends Exception
{
    public BytecodeException(String message)
    {
        super(message);
    }
}
