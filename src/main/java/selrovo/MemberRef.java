package selrovo;

/** A member named in a source. */
public class MemberRef
{
    private final String name;

    public MemberRef(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /** The shared flag of ResolutionState.intersect's linked path: off. */
    static boolean isActive()
    {
        return false;
    }
}
