package selrovo;

// TODO frames helper
class SuccessorEdge
{
    BasicBlock target;
    int typeIndex;
    SuccessorEdge next;
}
