/*
 * Wraps a MethodInfo and its declaring class as an editable method member. Equality and hashing
 * use a lazily built key: the method name plus the prefix that TypeDescriptors.getArgumentsPrefix
 * takes from its descriptor. Because the declaring class is not part of the key, refs from
 * different classes can be equal. Mutators call checkModifiable on the declaring class first, and
 * renaming clears the cached key so it is rebuilt on next use.
 */
package selrovo;

import java.lang.reflect.Modifier;

public final class MethodRef extends Member
{
    /**
     * Null until cacheKey first runs and again after clearCache; any change to the name or
     * descriptor has to clear it, or hashCode and equals would use the old key.
     */
    protected String cachedKey;
    private static final String mismatchMessage;
    
    // the message text is stored XOR-encoded
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 102;
                    break;
                case 4:
                    key = 84;
                    break;
                case 5:
                    key = 125;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (46 ^ key));
        }
        mismatchMessage = new String(chars).intern();
    }
    
    MethodRef(final MethodInfo methodInfo, final ClassInfo classInfo) {
        super(classInfo, methodInfo);
        this.cachedKey = null;
    }
    
    /**
     * Builds a fresh MethodInfo in the declaring class's constant pool from the name and a
     * descriptor made from the return and parameter types, then marks the method public and
     * abstract.
     */
    public MethodRef(final ClassInfo returnType, final String name, final ClassInfo[] parameterTypes, final ClassInfo declaringClass) {
        this(null, declaringClass);
        this.methodInfo = new MethodInfo(declaringClass.getClassFile().getConstantPool(), name, TypeDescriptors.buildMethodDescriptor(returnType, parameterTypes));
        this.setModifiers(Modifier.PUBLIC | Modifier.ABSTRACT);
    }
    
    /**
     * Creates a ref owned by classInfo and fills it from methodRef through copyMember.
     */
    public MethodRef(final MethodRef methodRef, final ClassInfo classInfo, final Options options) throws MalformedDescriptorException {
        this(null, classInfo);
        this.copyMember(methodRef, false, options);
    }
    
    public static MethodRef fromString(final String declaration, final ClassInfo classInfo) throws MalformedDescriptorException {
        return MethodFactory.make(declaration, classInfo);
    }
    
    public static MethodRef create(final MethodInfo methodInfo, final ClassInfo classInfo) throws MalformedDescriptorException {
        classInfo.checkModifiable();
        // The MethodInfo must use the very same constant pool object as the class, compared by
        // identity, because its indexes point into one particular pool.
        if (classInfo.getClassFile().getConstantPool() != methodInfo.getConstantPool()) {
            throw new MalformedDescriptorException(MethodRef.mismatchMessage);
        }
        return new MethodRef(methodInfo, classInfo);
    }
    
    @Override
    public int hashCode() {
        return this.cacheKey().hashCode();
    }
    
    @Override
    void clearCache() {
        this.cachedKey = null;
    }
    
    final String cacheKey() {
        if (this.cachedKey == null) {
            this.cachedKey = this.methodInfo.getName() + TypeDescriptors.getArgumentsPrefix(this.methodInfo.getDescriptor());
        }
        return this.cachedKey;
    }
    
    @Override
    public boolean equals(final Object o) {
        // Only the keys are compared, so refs with the same name and argument part are equal even
        // in different declaring classes.
        return o != null && o instanceof MethodRef && ((MethodRef)o).cacheKey().equals(this.cacheKey());
    }
    
    @Override
    public String toDisplayString() {
        // Joins the declaring class name, the method name and the descriptor text that
        // TypeDescriptors builds from the signature.
        return this.getDeclaringClass().getName() + "" + this.getName() + TypeDescriptors.getMethodDescriptor(this.getSignature());
    }
    
    @Override
    public String getName() {
        return this.methodInfo.getName();
    }
    
    public void setName(final String name) {
        this.declaringClass.checkModifiable();
        this.methodInfo.setName(name);
        // Renaming changes the key, so the cached value must be dropped.
        this.clearCache();
    }
    
    public ClassInfo getReturnType() throws ConstructionException {
        return this.resolveReturnType();
    }
    
    @Override
    public boolean isAbstract() {
        final CodeAttribute codeAttribute = this.getMethodInfo().getCodeAttribute();
        // without code the ABSTRACT flag decides
        if (codeAttribute == null) {
            return (this.getModifiers() & Modifier.ABSTRACT) != 0x0;
        }
        final InstructionStream iterator = codeAttribute.iterator();
        try {
            // otherwise the body must be a single RETURN (177)
            return iterator.hasNext() && iterator.byteAt(iterator.next()) == 177 && !iterator.hasNext();
        }
        catch (BytecodeException ex) {
            // Bytecode that cannot be read is treated as not abstract.
            return false;
        }
    }
    
    /**
     * Passes the other method's class and MethodInfo to copyBody as the source, with this ref's
     * class and MethodInfo as the destination.
     */
    public void copyFrom(final MethodRef methodRef, final Options options) throws MalformedDescriptorException {
        this.copyBody(methodRef.declaringClass, methodRef.methodInfo, this.declaringClass, this.methodInfo, options);
    }
    
    /**
     * Gives this method a body that MethodBuilder builds from methodRef together with this
     * method's own parameter and return types. A ConstructionException raised while resolving
     * those types is rethrown as MalformedDescriptorException.
     */
    public void implement(final MethodRef methodRef, final TypeMap typeMap) throws MalformedDescriptorException {
        this.declaringClass.checkModifiable();
        final ClassInfo declaring = this.getDeclaringClass();
        ClassInfo[] parameterTypes;
        ClassInfo returnType;
        try {
            parameterTypes = this.getParameterTypes();
            returnType = this.getReturnType();
        }
        catch (ConstructionException ex) {
            throw new MalformedDescriptorException(ex);
        }
        this.methodInfo.setCodeAttribute(MethodBuilder.build(declaring, declaring.getClassFile(), methodRef, parameterTypes, returnType, typeMap).toCodeAttribute());
        // Only the ABSTRACT bit is cleared and every other flag is kept; once a code attribute
        // exists, isAbstract looks at the body instead of this flag.
        this.methodInfo.setAccessFlags(this.methodInfo.getAccessFlags() & ~Modifier.ABSTRACT);
    }
}
