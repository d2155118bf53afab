package selrovo;

// TODO frames helper
public class Analyzer
{
    static final TypeValue TOP = TypeValue.TOP;
    EvalContext context;
    ConstantPool constPool;
    TypeValue[] stackTypes;
    TypeValue[] localsTypes;
    int stackTop;

    Analyzer(EvalContext context, ConstantPool constPool, int maxStack, int maxLocals, TypeValue[] initialLocals)
    {
    }

    Analyzer(Analyzer parent)
    {
    }

    int doOpcode(int pos, byte[] code)
        throws AnalysisException
    {
        return 1;
    }
}
