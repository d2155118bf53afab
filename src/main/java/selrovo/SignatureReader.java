/*
 * Walks a JVM type or method descriptor one type at a time. Each skipType call steps over any
 * parenthesis it meets, remembers where the next type begins and moves past it. It also tracks
 * whether the cursor is inside the parameter list. currentChar and isTwoSlot then describe the
 * type returned by the last call, and hasNext reports whether any characters remain.
 */
package selrovo;

public class SignatureReader
{
    private String signature;
    /**
     * Index of the next unread character.
     */
    private int position;
    /**
     * Index where the type returned by the last skipType begins.
     */
    private int start;
    private boolean inParameters;
    private static final String errorMessage;
    
    // the message text is stored XOR-encoded
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 100;
                    break;
                case 4:
                    key = 50;
                    break;
                case 5:
                    key = 45;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (23 ^ key));
        }
        errorMessage = new String(chars).intern();
    }
    
    public SignatureReader(final String signature) {
        this.signature = signature;
        this.start = 0;
        this.position = 0;
        this.inParameters = false;
    }
    
    public boolean hasNext() {
        return this.position < this.signature.length();
    }
    
    public boolean isInParameters() {
        return this.inParameters;
    }
    
    /**
     * Meaningful only after skipType; for an array type this is '[', so isTwoSlot is false for
     * arrays of long or double.
     */
    public char currentChar() {
        return this.signature.charAt(this.start);
    }
    
    public boolean isTwoSlot() {
        final char currentChar = this.currentChar();
        return currentChar == 'D' || currentChar == 'J';
    }
    
    /**
     * Example with (I[JLjava/lang/String;)V: the calls return 1 for I, 2 for [J and 4 for the
     * String type ending at its ';'. The fourth call skips ')' and returns 23 for V, clearing
     * inParameters. Both parenthesis checks run in one call, so an empty list () is passed at
     * once.
     */
    public int skipType() {
        int n = this.position;
        char c = this.signature.charAt(n);
        if (c == '(') {
            ++this.position;
            c = this.signature.charAt(++n);
            this.inParameters = true;
        }
        if (c == ')') {
            ++this.position;
            c = this.signature.charAt(++n);
            this.inParameters = false;
        }
        // array dimensions belong to the element type that follows
        while (c == '[') {
            c = this.signature.charAt(++n);
        }
        if (c == 'L') {
            n = this.signature.indexOf(';', n) + 1;
            // indexOf returns -1 when no ';' follows, which makes n zero.
            if (n <= 0) {
                throw new IndexOutOfBoundsException(SignatureReader.errorMessage);
            }
        }
        else {
            ++n;
        }
        this.start = this.position;
        this.position = n;
        return this.start;
    }
}
