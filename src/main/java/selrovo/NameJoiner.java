package selrovo;
// TODO emitters helper
class NameJoiner { static Identifier join(int op, Identifier l, Identifier r) { return l; } }
