/*
 * Tests a class's access flags for the interface bit, 0x200.
 */
package selrovo;

final class TypeUtil
{
    static final int ACC_INTERFACE = 0x200;

    static boolean isInterface(int accessFlags)
    {
        return (accessFlags & ACC_INTERFACE) != 0;
    }
}
