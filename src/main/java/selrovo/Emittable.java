package selrovo;

// TODO emitters helper
interface Emittable
{
    void emitOperand(ScriptCompiler c, CodeWriter codeWriter, EmitContext emitContext) throws CompileException;

    void emitSimple(Emitter emitter, EmitContext emitContext) throws CompileException;
}
