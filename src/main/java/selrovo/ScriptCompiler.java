package selrovo;
// TODO emitters helper
class ScriptCompiler {
  int countTargets(EmitContext c) { return 0; }
  void collectTargets(EmitContext c, int[] a, int[] b, String[] d) throws CompileException {}
  void checkTail(ClassInfo t) throws CompileException {}
  void compileValue(ClassInfo t) throws CompileException {}
  void resetState() {}
  void loadIdentifier(Identifier i) throws CompileException {}
}
