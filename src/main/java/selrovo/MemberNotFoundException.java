package selrovo;

/** A member that the named class does not have. */
public class MemberNotFoundException extends CompileException
{
    public MemberNotFoundException(String member, SourceLocation location)
    {
        super(location == null ? member : member + " (" + location + ")");
    }
}
