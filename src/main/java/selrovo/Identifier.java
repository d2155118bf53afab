package selrovo;

/** An expression node of a snippet. */
abstract class Identifier
{
    /** Type-checks this node: the emitter learns the type of its value. */
    abstract void emit(Emitter emitter) throws CompileException;
}
