package selrovo;

/** A member found by name in a class. */
public class MemberHandle
{
    final ClassInfo owner;
    final MethodInfo method;

    MemberHandle(ClassInfo owner, MethodInfo method)
    {
        this.owner = owner;
        this.method = method;
    }

    @Override
    public String toString()
    {
        return owner.getName() + "." + method.getName() + method.getDescriptor();
    }
}
