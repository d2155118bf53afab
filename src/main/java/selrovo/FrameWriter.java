package selrovo;

// TODO frames helper
class FrameWriter
{
    void writeShort(int value) {}
    void writeType(int tag, int data) {}
    StackMapTable toStackMapTable(ConstantPool pool) { return null; }
}
