package selrovo;

/** The prefix of generated member names; non-null, so memberName stops after the digits. */
final class StringPool
{
    private static final String PREFIX = "";

    static String getPrefix()
    {
        return PREFIX;
    }
}
