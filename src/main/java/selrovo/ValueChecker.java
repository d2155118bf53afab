package selrovo;
// TODO emitters helper
class ValueChecker { static boolean accepts(int i) { return false; } }
