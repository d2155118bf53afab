package selrovo;
// TODO emitters helper
class MethodFactory { static MethodRef make(String s, ClassInfo c) throws MalformedDescriptorException { return null; } }
