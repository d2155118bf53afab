package selrovo;

/** A failure to compile or resolve a name, a class or a member. */
public class CompileException extends Exception
{
    // matchDescriptor counts conversions whenever a mode is set
    private static final String MODE = "conversions";

    public CompileException(String message)
    {
        super(message);
    }

    public static String getMode()
    {
        return MODE;
    }
}
