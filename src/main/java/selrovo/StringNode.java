/*
 * Represents a string constant whose serialized form is the TYPE_TAG byte followed by the text in
 * modified UTF-8. Equality and hashing look only at the text, so the type passed to Term plays no
 * part in them. resolve hands the text to the second constant pool and returns whatever its add
 * gives back. printTo prints a prefix, then the text, then a line break.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class StringNode
    extends Term
{
    private static final String prefix;

    // Decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (62 ^ (i % 7 == 0 ? 0x6c : (i % 7 == 1 ? 0x41 : (i % 7 == 2 ? 0x70 : (i % 7 == 3 ? 102 : (i % 7 == 4 ? 30 : (i % 7 == 5 ? 0x52 : 0x57))))))));
        }
        prefix = new String(chars).intern();
    }

    String value;

    static final int TYPE_TAG = 1;

    public StringNode(String value,
                      int type)
    {
        super(type);
        this.value = value;
    }

    /**
     * Only the text is read here, so the caller must already have consumed the tag byte that
     * writeTo writes first.
     */
    public StringNode(DataInputStream in,
                      int type)
        throws IOException
    {
        super(type);
        this.value = in.readUTF();
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Nodes with equal text but different types compare equal, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof StringNode) &&
            (((StringNode)o).value.equals(this.value));
    }

    @Override
    public int getKind() {
        return TYPE_TAG;
    }

    @Override
    public int resolve(ConstantPool cp,
                       ConstantPool ncp,
                       Map table)
    {
        return ncp.add(value);
    }

    @Override
    public void writeTo(DataOutputStream out)
        throws IOException
    {
        out.writeByte(TYPE_TAG);
        out.writeUTF(value);
    }

    @Override
    public void printTo(PrintWriter out) {
        out.print(prefix);
        out.print(value);
        out.println("");
    }
}
