package selrovo;

// TODO frames helper
class ByteVector
{
    ByteVector(int capacity) {}
    void sameFrame(int offset) {}
    void chopFrame(int offset, int k) {}
    void appendFrame(int offset, int[] tags, int[] data) {}
    void sameLocals(int offset, int tag, int data) {}
    void fullFrame(int offset, int[] localTags, int[] localData, int[] stackTags, int[] stackData) {}
    CodeBlock toCodeBlock(ConstantPool pool) { return null; }
}
