package selrovo;

public class MemberAccess
{
    public ClassInfo owner;
    public MethodInfo signature;
    public int flags;
    
    public MemberAccess(final ClassInfo owner, final MethodInfo signature, final int flags) {
        this.owner = owner;
        this.signature = signature;
        this.flags = flags;
    }
    
    public boolean isStatic() {
        return (this.signature.getAccessFlags() & 0x8) != 0x0;
    }
}
