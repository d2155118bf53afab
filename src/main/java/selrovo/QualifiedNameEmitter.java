/*
 * Emits a possibly qualified name after TypeResolver resolves it in the emit context. Both paths
 * build the identifier the same way, from simpleName joined to prefix with a dot. emitOperand
 * loads the resolved result into the compiler and resets its state, while emitSimple has the
 * result emit itself and then finishes the emitter.
 */
package selrovo;

class QualifiedNameEmitter implements Emittable
{
    final String simpleName;
    final Identifier prefix;
    final TypeResolver scope;
    
    QualifiedNameEmitter(final TypeResolver scope, final String simpleName, final Identifier prefix) {
        this.scope = scope;
        this.simpleName = simpleName;
        this.prefix = prefix;
    }
    
    @Override
    public void emitOperand(final ScriptCompiler c, final CodeWriter codeWriter, final EmitContext emitContext) throws CompileException {
        Identifier identifier = new SimpleIdentifier(this.simpleName);
        // Example: simpleName b with prefix a gives a.b, and a null prefix leaves just b.
        if (this.prefix != null) {
            identifier = NameJoiner.join('.', this.prefix, identifier);
        }
        c.loadIdentifier(TypeResolver.resolve(identifier, emitContext));
        c.resetState();
    }
    
    @Override
    public void emitSimple(final Emitter emitter, final EmitContext emitContext) throws CompileException {
        Identifier identifier = new SimpleIdentifier(this.simpleName);
        if (this.prefix != null) {
            identifier = NameJoiner.join('.', this.prefix, identifier);
        }
        TypeResolver.resolve(identifier, emitContext).emit(emitter);
        emitter.finish();
    }
}
