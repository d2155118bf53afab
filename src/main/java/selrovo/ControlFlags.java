package selrovo;

/** The flag that steers descriptor remapping: 0 remaps. */
final class ControlFlags
{
    static int current()
    {
        return 0;
    }
}
