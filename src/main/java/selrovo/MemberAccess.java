/*
 * Bundles a method with its owning class and a conversion count; isStatic reads the STATIC bit
 * from the method's access flags.
 */
package selrovo;

import java.lang.reflect.Modifier;

public class MemberAccess
{
    public ClassInfo owner;
    public MethodInfo method;
    public int conversions;
    
    public MemberAccess(final ClassInfo owner, final MethodInfo method, final int conversions) {
        this.owner = owner;
        this.method = method;
        this.conversions = conversions;
    }
    
    public boolean isStatic() {
        return (this.method.getAccessFlags() & Modifier.STATIC) != 0x0;
    }
}
