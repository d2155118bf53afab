package selrovo;
// TODO emitters helper
class Identifier { void emit(Emitter e) throws CompileException {} }
