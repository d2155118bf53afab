package selrovo;

import java.lang.reflect.Modifier;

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
        return (this.signature.getAccessFlags() & Modifier.STATIC) != 0x0;
    }
}
