package selrovo;

/** Finds the classes and methods the names of a snippet stand for. */
public interface TypeResolver
{
    MemberAccess findMethod(ClassInfo clazz, ClassInfo site, MethodInfo caller, String methodName,
                            int[] argTypeCodes, int[] argArrayDims, String[] argClassNames)
        throws CompileException;

    ClassInfo classForName(String className) throws CompileException;

    /** The call of the method callee names, perhaps qualified, with the arguments of context. */
    static Identifier resolve(Identifier callee, EmitContext context)
    {
        return new Call(callee, context);
    }

    /** A method call node. */
    final class Call extends Identifier
    {
        final Identifier callee;
        final EmitContext arguments;

        Call(Identifier callee, EmitContext arguments)
        {
            this.callee = callee;
            this.arguments = arguments;
        }

        @Override
        void emit(Emitter emitter) throws CompileException
        {
            emitter.checkCall(this);
        }
    }
}
