package selrovo;

/** A failure of the stack-map analysis of a method's code. */
public class AnalysisException extends Exception
{
    public AnalysisException(String message)
    {
        super(message);
    }

    public AnalysisException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public AnalysisException(ClassData method, Exception cause)
    {
        super(cause.getMessage() + " in " + method.getDescriptor(), cause);
    }
}
