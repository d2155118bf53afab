package selrovo;

import java.io.Serializable;

/** An object that a MethodInvoker calls: it names its own class and keeps its invoker. */
public class ObjectHandle
    implements Serializable
{
    protected transient MethodInvoker invoker;

    public ObjectType getObjectType()
    {
        return new ObjectType(getClass().getName());
    }

    public void attach(MethodInvoker invoker)
    {
        this.invoker = invoker;
    }
}
