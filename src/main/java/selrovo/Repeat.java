/*
 * Pairs a body node with a repetition count and renders it in two forms: toString puts the body's
 * text first and then the unit string count times, while appendOpen writes count opening brackets
 * and then the body.
 */
package selrovo;

public class Repeat
    extends Expr
{
    private static final String unit;

    // Decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ (101 ^ (i % 7 == 0 ? 109 : (i % 7 == 1 ? 0x52 : (i % 7 == 2 ? 86 : (i % 7 == 3 ? 58 : (i % 7 == 4 ? 127 : (i % 7 == 5 ? 5 : 11))))))));
        }
        unit = new String(chars).intern();
    }

    int count;
    Node body;

    public Repeat(int count, Node body) {
        this.count = count;
        this.body = body;
    }

    public int getCount() {
        return count;
    }

    public Node getBody() {
        return body;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(body.toString());
        // A zero or negative count appends nothing, leaving just the body's text.
        for (int i = 0; i < count; i++) {
            buf.append(unit);
        }
        return buf.toString();
    }

    @Override
    void appendOpen(StringBuffer buf) {
        // For count 2 and a CharNode body holding 'I', this writes [[I.
        for (int i = 0; i < count; i++) {
            buf.append('[');
        }
        body.appendTo(buf);
    }
}
