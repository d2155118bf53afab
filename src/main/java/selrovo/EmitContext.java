package selrovo;

/** The arguments of the construct being emitted. */
class EmitContext
{
    final Identifier[] arguments;

    EmitContext(Identifier... arguments)
    {
        this.arguments = arguments;
    }
}
