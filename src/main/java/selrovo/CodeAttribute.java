package selrovo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Map;

/** The code of a method: max stack, max locals, bytecode, exception table and nested attributes. */
public class CodeAttribute
    extends Attribute
{
    static final String NAME = "Code";

    private int maxStack;
    private int maxLocals;
    private byte[] code;
    private int[] exceptions;   // start, end, handler and catch type of each handler
    private ArrayList attributes = new ArrayList();

    CodeAttribute(ConstantPool pool, int nameIndex, DataInputStream in)
        throws IOException
    {
        super(pool, nameIndex, in);
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(data));
        maxStack = body.readUnsignedShort();
        maxLocals = body.readUnsignedShort();
        code = new byte[body.readInt()];
        body.readFully(code);
        exceptions = new int[4 * body.readUnsignedShort()];
        for (int i = 0; i < exceptions.length; i++)
            exceptions[i] = body.readUnsignedShort();
        for (int n = body.readUnsignedShort(); n > 0; n--)
            attributes.add(Attribute.readAttribute(pool, body));
    }

    public CodeAttribute(ConstantPool pool, int maxStack, int maxLocals, byte[] code, int[] exceptions)
    {
        super(pool, NAME, (byte[]) null);
        this.maxStack = maxStack;
        this.maxLocals = maxLocals;
        this.code = code;
        this.exceptions = exceptions;
    }

    /** The nested attributes, such as the StackMapTable of the code. */
    public ArrayList getAttributes()
    {
        return attributes;
    }

    /** The body as it is now: the code as it may have been edited in place, and the nested attributes. */
    @Override
    public byte[] getData()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(maxStack);
            out.writeShort(maxLocals);
            out.writeInt(code.length);
            out.write(code);
            out.writeShort(exceptions.length / 4);
            for (int e : exceptions)
                out.writeShort(e);
            out.writeShort(attributes.size());
            writeAll(attributes, out);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data = bytes.toByteArray();
    }

    @Override
    public int getLength()
    {
        return getData().length + 6;
    }

    @Override
    public void write(DataOutputStream out)
        throws IOException
    {
        getData();
        super.write(out);
    }

    public byte[] getCode()
    {
        return code;
    }

    public int getMaxStack()
    {
        return maxStack;
    }

    public int getMaxLocals()
    {
        return maxLocals;
    }

    /** Four entries a handler: start, end, handler position and catch-type class index (0 for any). */
    public int[] getExceptionTable()
    {
        return exceptions;
    }

    public InstructionStream iterator()
    {
        return new InstructionStream(code);
    }

    /**
     * Copies the code into pool, rewriting its constant-pool references to entries copied there; an ldc whose
     * constant lands above index 255 is refused. The nested attributes are left out.
     */
    @Override
    public Attribute copy(ConstantPool newPool, Map classMap)
    {
        byte[] copied = code.clone();
        InstructionStream it = iterator();
        try {
            while (it.hasNext()) {
                int pos = it.next();
                int op = it.byteAt(pos);
                if (op == 18) {     // ldc: a one-byte index
                    int index = pool.copy(code[pos + 1] & 0xff, newPool, classMap);
                    if (index > 255)
                        throw new BytecodeException("the constant of the ldc at " + pos + " is copied to #" + index);
                    copied[pos + 1] = (byte) index;
                }
                else if ((op >= 19 && op <= 20) || (op >= 178 && op <= 187) || op == 189 || op == 192
                         || op == 193 || op == 197)
                    ByteUtil.write16bit(pool.copy(ByteUtil.readU16(code, pos + 1), newPool, classMap), copied, pos + 1);
            }
        }
        catch (BytecodeException e) {
            throw new ParseError(e.getMessage());
        }
        int[] table = exceptions.clone();
        for (int i = 3; i < table.length; i += 4)
            table[i] = pool.copy(table[i], newPool, classMap);
        return new CodeAttribute(newPool, maxStack, maxLocals, copied, table);
    }
}
