package selrovo;
// TODO emitters helper
class SimpleIdentifier extends Identifier { SimpleIdentifier(String s) {} }
