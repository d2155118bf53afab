/*
 * Holds one static on/off value, false until setEnabled changes it.
 */
package selrovo;

/** A shared on/off flag. */
final class FlagStore
{
    private static boolean enabled;

    static boolean isEnabled()
    {
        return enabled;
    }

    static void setEnabled(boolean value)
    {
        enabled = value;
    }
}
