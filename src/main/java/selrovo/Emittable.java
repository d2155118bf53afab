package selrovo;

/** A construct the snippet compiler emits code for and its type checker checks. */
interface Emittable
{
    void emitOperand(ScriptCompiler c, CodeWriter codeWriter, EmitContext emitContext) throws CompileException;

    void emitSimple(Emitter emitter, EmitContext emitContext) throws CompileException;
}
