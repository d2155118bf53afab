package selrovo;

import java.io.ByteArrayOutputStream;

/** Writes the frames of a "StackMapTable" attribute in its compressed frame types. */
class ByteVector
{
    private final ByteArrayOutputStream out;
    private int count;

    ByteVector(int capacity)
    {
        out = new ByteArrayOutputStream(capacity);
    }

    void sameFrame(int offset)
    {
        if (offset < 64)
            out.write(offset);      // same_frame
        else {
            out.write(251);         // same_frame_extended
            writeShort(offset);
        }
        count++;
    }

    /** The previous frame's locals less the last k, with an empty stack. */
    void chopFrame(int offset, int k)
    {
        out.write(251 - k);
        writeShort(offset);
        count++;
    }

    /** The previous frame's locals and these, with an empty stack. */
    void appendFrame(int offset, int[] tags, int[] data)
    {
        out.write(251 + tags.length);
        writeShort(offset);
        for (int i = 0; i < tags.length; i++)
            writeType(tags[i], data[i]);
        count++;
    }

    /** The previous frame's locals, with one item on the stack. */
    void sameLocals(int offset, int tag, int data)
    {
        if (offset < 64)
            out.write(64 + offset);     // same_locals_1_stack_item
        else {
            out.write(247);             // same_locals_1_stack_item_extended
            writeShort(offset);
        }
        writeType(tag, data);
        count++;
    }

    void fullFrame(int offset, int[] localTags, int[] localData, int[] stackTags, int[] stackData)
    {
        out.write(255);
        writeShort(offset);
        writeShort(localTags.length);
        for (int i = 0; i < localTags.length; i++)
            writeType(localTags[i], localData[i]);
        writeShort(stackTags.length);
        for (int i = 0; i < stackTags.length; i++)
            writeType(stackTags[i], stackData[i]);
        count++;
    }

    /** The attribute: the number of frames, then the frames. */
    CodeBlock toCodeBlock(ConstantPool pool)
    {
        byte[] frames = out.toByteArray();
        byte[] data = new byte[frames.length + 2];
        ByteUtil.write16bit(count, data, 0);
        System.arraycopy(frames, 0, data, 2, frames.length);
        return new CodeBlock(pool, data);
    }

    private void writeShort(int value)
    {
        out.write(value >> 8);
        out.write(value);
    }

    private void writeType(int tag, int data)
    {
        out.write(tag);
        if (tag == 7 || tag == 8)   // a class index, or the offset of a new instruction
            writeShort(data);
    }
}
