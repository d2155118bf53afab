package selrovo;

import java.io.ByteArrayOutputStream;

/** Writes the frames of a "StackMap" attribute: per frame its offset, its locals and its stack. */
class FrameWriter
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void writeShort(int value)
    {
        out.write(value >> 8);
        out.write(value);
    }

    /** A verification type: its tag, then the class index (tag 7) or the offset of the new instruction (tag 8). */
    void writeType(int tag, int data)
    {
        out.write(tag);
        if (tag == 7 || tag == 8)
            writeShort(data);
    }

    StackMapTable toStackMapTable(ConstantPool pool)
    {
        return new StackMapTable(pool, out.toByteArray());
    }
}
