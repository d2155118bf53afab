package selrovo;

// TODO frames helper
class BasicBlock
{
    BasicBlock[] exits;
    SuccessorEdge handlers;
    int position, length, incoming, stackTop, numLocals;
    boolean stop;
    TypeValue[] stackTypes, localsTypes;

    static BasicBlock[] makeBlocks(ClassData method, CodeAttribute code, boolean optimize)
        throws VerifyException
    {
        throw new VerifyException("todo");
    }

    static TypeValue[] initialTypes(String descriptor)
    {
        return null;
    }

    boolean alreadySet()
    {
        return localsTypes != null;
    }

    void setStackMap(int stackTop, TypeValue[] stackTypes, int numLocals, TypeValue[] localsTypes)
    {
    }

    void resetNumLocals()
    {
    }
}
