package selrovo;

class InstructionEmitter implements Emittable
{
    ClassInfo target;
    int slot;
    int operand;
    int flags;
    private static final String errorMessage;
    
    // the message text is stored XOR-encoded
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 7) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 82;
                    break;
                case 4:
                    key = 45;
                    break;
                case 5:
                    key = 125;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (10 ^ key));
        }
        errorMessage = new String(chars).intern();
    }
    
    InstructionEmitter(final ClassInfo target, final int slot, final int flags, final int operand) {
        this.target = target;
        this.operand = operand;
        this.slot = slot;
        this.flags = flags;
    }
    
    @Override
    public void emitOperand(final ScriptCompiler c, final CodeWriter codeWriter, final EmitContext emitContext) throws CompileException {
        int emitOperand = c.countTargets(emitContext);
        if (emitOperand != 1) {
            throw new CompileException(InstructionEmitter.errorMessage);
        }
        if (ValueChecker.accepts(this.slot)) {
            emitOperand = 0;
        }
        else {
            emitOperand = -1;
            codeWriter.addOpcode(this.operand);
            codeWriter.growStack(1);
        }
        c.collectTargets(emitContext, new int[1], new int[1], new String[1]);
        c.checkTail(this.target);
        if (this.target instanceof ConstantOperand) {
            emitOperand = emitOperand - ((ConstantOperand)this.target).getSize();
        }
        else {
            --emitOperand;
        }
        codeWriter.addByte(this.flags);
        codeWriter.addIndex(this.slot);
        codeWriter.growStack(emitOperand);
        c.compileValue(ClassInfo.voidType);
        c.resetState();
    }
    
    @Override
    public void emitSimple(final Emitter emitter, final EmitContext emitContext) throws CompileException {
        emitter.collectTargets(emitContext, new int[1], new int[1], new String[1]);
        emitter.emitType(ClassInfo.voidType);
        emitter.finish();
    }
}
