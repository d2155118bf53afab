package selrovo;

/** A modifier keyword of a declaration, by its token code. */
public class ModifierToken
{
    private final int kind;

    public ModifierToken(int kind)
    {
        this.kind = kind;
    }

    public int getKind()
    {
        return kind;
    }
}
