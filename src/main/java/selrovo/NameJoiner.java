package selrovo;

/** A binary node: two operands joined by an operator, '.' (46) for a qualified name. */
final class NameJoiner extends Identifier
{
    final int op;
    final Identifier left;
    final Identifier right;

    private NameJoiner(int op, Identifier left, Identifier right)
    {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    static Identifier join(int op, Identifier left, Identifier right)
    {
        return new NameJoiner(op, left, right);
    }

    @Override
    void emit(Emitter emitter) throws CompileException
    {
        emitter.checkJoin(this);
    }
}
