package selrovo;
// TODO emitters helper
class EmitContext {}
