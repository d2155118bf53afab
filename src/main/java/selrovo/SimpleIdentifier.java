package selrovo;

/** A single name: a local variable or a literal. */
class SimpleIdentifier extends Identifier
{
    final String name;

    SimpleIdentifier(String name)
    {
        this.name = name;
    }

    @Override
    void emit(Emitter emitter) throws CompileException
    {
        emitter.checkName(name);
    }
}
