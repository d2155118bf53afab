package selrovo;

/** A method of a class: its declaring class and its MethodInfo. */
public abstract class Member
{
    protected ClassInfo declaringClass;
    protected MethodInfo methodInfo;

    Member(ClassInfo declaringClass, MethodInfo methodInfo)
    {
        this.declaringClass = declaringClass;
        this.methodInfo = methodInfo;
    }

    public ClassInfo getDeclaringClass()
    {
        return declaringClass;
    }

    public MethodInfo getMethodInfo()
    {
        return methodInfo;
    }

    public int getModifiers()
    {
        return methodInfo.getAccessFlags();
    }

    public void setModifiers(int modifiers)
    {
        methodInfo.setAccessFlags(modifiers);
    }

    /** The method descriptor. */
    public String getSignature()
    {
        return methodInfo.getDescriptor();
    }

    public abstract String getName();

    public ClassInfo[] getParameterTypes()
        throws ConstructionException
    {
        CharClass[] types = TypeDescriptors.getArgumentTypes(getSignature(), declaringClass.getContext());
        ClassInfo[] result = new ClassInfo[types.length];
        System.arraycopy(types, 0, result, 0, types.length);
        return result;
    }

    public ClassInfo resolveReturnType()
        throws ConstructionException
    {
        return (ClassInfo) TypeDescriptors.getReturnType(getSignature(), declaringClass.getContext());
    }

    /** Makes this a copy of src in the declaring class: name, descriptor, flags and, unless bodyOnly, all of it. */
    void copyMember(MethodRef src, boolean bodyOnly, Options options)
        throws MalformedDescriptorException
    {
        declaringClass.checkModifiable();
        if (!bodyOnly) {
            ConstantPool pool = declaringClass.getClassFile().getConstantPool();
            methodInfo = new MethodInfo(pool, src.getName(), TypeDescriptors.remapDescriptor(src.getSignature(), options));
            methodInfo.setAccessFlags(src.getModifiers());
        }
        copyBody(src.declaringClass, src.methodInfo, declaringClass, methodInfo, options);
    }

    /** Copies the code of src into dest, its references copied into the pool of dest. */
    void copyBody(ClassInfo srcClass, MethodInfo src, ClassInfo destClass, MethodInfo dest, Options options)
        throws MalformedDescriptorException
    {
        destClass.checkModifiable();
        CodeAttribute code = src.getCodeAttribute();
        if (code != null) {
            try {
                dest.setCodeAttribute((CodeAttribute) code.copy(dest.getConstantPool(), options));
            }
            catch (ParseError e) {
                throw new MalformedDescriptorException(e);
            }
        }
        clearCache();
    }

    abstract void clearCache();

    public abstract String toDisplayString();

    /** Whether the method has no body of its own. */
    public abstract boolean isAbstract();
}
