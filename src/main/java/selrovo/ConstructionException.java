package selrovo;

/** A class, member or type that cannot be found or built. */
public class ConstructionException extends Exception
{
    public ConstructionException(String message)
    {
        super(message);
    }
}
