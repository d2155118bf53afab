package selrovo;
// TODO emitters helper
class Emitter {
  void collectTargets(EmitContext c, int[] a, int[] b, String[] d) throws CompileException {}
  void emitType(ClassInfo t) throws CompileException {}
  void finish() throws CompileException {}
}
