package selrovo;
// TODO emitters helper
public interface TypeResolver { static Identifier resolve(Identifier id, EmitContext c) { return id; } }
