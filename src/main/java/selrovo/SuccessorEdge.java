package selrovo;

/** An exception edge of a block: the handler block, its catch type, and the next handler covering the block. */
class SuccessorEdge
{
    BasicBlock target;
    int typeIndex;      // the class index of the caught type, 0 for any
    SuccessorEdge next;

    SuccessorEdge(BasicBlock target, int typeIndex)
    {
        this.target = target;
        this.typeIndex = typeIndex;
    }
}
