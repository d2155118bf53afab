/*
 * Wraps an ObjectHandle so that its methods can be called by position and its public fields read
 * and written by name, using reflection on the handle's ObjectType. The methods array is taken
 * from that type whenever the target is set, so the index passed to memberName, parameterTypes,
 * returnType and invoke always refers to that array. Only the target is serialized; the type and
 * methods are rebuilt from it on read.
 */
package selrovo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvoker implements java.io.Serializable
{
    protected ObjectType  objectType;
    protected ObjectHandle target;
    /**
     * Indexed by the int argument of the accessors and invoke; an index outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    protected Method[]    methods;

    //--------------------------------------------------

    public MethodInvoker(Object target, Object[] args)
    {
        // The target must be an ObjectHandle, otherwise this cast throws ClassCastException before
        // any field is set.
        this.target = (ObjectHandle) target;
        this.objectType = this.target.getObjectType();
        this.methods = this.objectType.getMethods();
    }

    /**
     * Leaves every field null, so setTarget must run before memberName, invoke or the field
     * accessors, which would otherwise dereference null.
     */
    protected MethodInvoker()
    {
        this.target = null;
        this.objectType = null;
        this.methods = null;
    }
    
    //--------------------------------------------------

    private void writeObject( java.io.ObjectOutputStream out )
            throws java.io.IOException
    {
        // Only the handle is written, without defaultWriteObject, because reflective Method
        // objects are not serializable; readObject must read back exactly this one object.
        out.writeObject( this.target );
    }

    //--------------------------------------------------

    private void readObject( java.io.ObjectInputStream in )
            throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // The target is restored first because the type and method array are both derived from it,
        // in the same order as the constructor.
        this.target = (ObjectHandle) in.readObject();
        this.objectType = this.target.getObjectType();
        this.methods = this.objectType.getMethods();
    }

    //--------------------------------------------------

    public final ObjectType getObjectType()
    {
        return (this.objectType);
    }

    //--------------------------------------------------

    public final Object getTarget()
    {
        return (this.target);
    }

    //--------------------------------------------------

    public final void setTarget(Object target)
    {
        this.target = (ObjectHandle) target;
        this.objectType = this.target.getObjectType();
        this.methods = this.objectType.getMethods();
        // Unlike the constructor, this also registers the invoker with the new handle, after the
        // type and methods have been refreshed.
        this.target.attach(this);
    }

    //--------------------------------------------------

    // Skips the three-character prefix, the digits after it and the
    // character that follows them, returning the rest of the method name.
    public final String memberName( int i )
    {
        String prefix = StringPool.getPrefix();
        String name = methods[i].getName();
        // With a non-null prefix, the name "abc12_run" skips '1' and '2', consumes '_' and returns
        // "run"; a name with no character after the digits throws StringIndexOutOfBoundsException.
        int pos = 3;
        // With a null prefix the loop condition fails after the first pass, so only the character
        // at index 3 is skipped, whatever it is.
        do
        {
            char c = name.charAt( pos );
            ++pos;
            if ( c < '0' )
            {
                break;
            }
            if ( c <= '9' )
            {
                // In a do-while, continue jumps to the condition, so digits are skipped only while
                // the prefix is non-null.
                continue;
            }
            if ( prefix != null )
            {
                break;
            }
            FlagStore.setEnabled ( !FlagStore.isEnabled() );
        }
        while ( prefix != null );
        return ( name.substring( pos ) );
    }

    //--------------------------------------------------

    public final Class[] parameterTypes( int i )
    {
        return methods[i].getParameterTypes();
    }

    //--------------------------------------------------

    public final Class returnType( int i )
    {
        return methods[i].getReturnType();
    }

    //--------------------------------------------------

    public Object readField( String name )
    {
        Class type = this.getObjectType().getType();
        
        try
        {
            // The name goes through NameMapper before lookup. getField sees only public fields.
            // Only the text of checked exceptions is kept in the RuntimeException.
            return type.getField( NameMapper.remapField( type, name ) ).get( this.getTarget() );
        }
        catch( NoSuchFieldException e0 )
        {
            throw new RuntimeException( e0.toString() );
        }
        catch( IllegalAccessException e1 )
        {
            throw new RuntimeException( e1.toString() );
        }
    }
    
    //--------------------------------------------------

    public void writeField( String name, Object value )
    {
        Class type = this.getObjectType().getType();
        
        try
        {
            // A value of the wrong type makes Field.set throw IllegalArgumentException, which
            // passes through unwrapped; a final field gives IllegalAccessException, converted as
            // in readField.
            type.getField( NameMapper.remapField( type, name ) ).set( this.getTarget(), value );
        }
        catch( NoSuchFieldException e0 )
        {
            throw new RuntimeException( e0.toString() );
        }
        catch( IllegalAccessException e1 )
        {
            throw new RuntimeException( e1.toString() );
        }
    }

    //--------------------------------------------------

    public Object invoke(int i, Object[] arguments)
            throws java.lang.Throwable
    {
        try
        {
            // A wrong argument count or type surfaces as IllegalArgumentException, which is not
            // caught here.
            return methods[i].invoke( this.getTarget(), arguments );
        }
        catch( InvocationTargetException e0 )
        {
            // Rethrows the exception raised inside the called method itself, so callers see it as
            // if the call were direct.
            throw e0.getTargetException();
        }
        catch( IllegalAccessException e1 )
        {
            throw new AccessException( e1 );
        }
    }

}
