/*
 * Emits a store of a single value into an indexed slot, either as bytecode through emitOperand or
 * through the simpler Emitter path in emitSimple. emitOperand accepts exactly one target, may push
 * a receiver first, then writes the store opcode and slot index. It keeps the writer's tracked
 * stack depth equal to the net effect of what it emitted, and leaves a void result.
 */
package selrovo;

class InstructionEmitter implements Emittable
{
    ClassInfo fieldType;
    int fieldIndex;
    int receiverOpcode;
    int storeOpcode;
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
    
    /**
     * The parameter order puts storeOpcode before receiverOpcode, unlike the order of the fields.
     */
    InstructionEmitter(final ClassInfo fieldType, final int fieldIndex, final int storeOpcode, final int receiverOpcode) {
        this.fieldType = fieldType;
        this.receiverOpcode = receiverOpcode;
        this.fieldIndex = fieldIndex;
        this.storeOpcode = storeOpcode;
    }
    
    @Override
    public void emitOperand(final ScriptCompiler c, final CodeWriter codeWriter, final EmitContext emitContext) throws CompileException {
        // Exactly one target is accepted; any other count raises a CompileException.
        int stackChange = c.countTargets(emitContext);
        if (stackChange != 1) {
            throw new CompileException(InstructionEmitter.errorMessage);
        }
        // stackChange accumulates the net stack effect. When ValueChecker rejects fieldIndex, the
        // receiver opcode is written and counted as one push right away, and the -1 set here pops
        // it again in the final adjustment.
        if (ValueChecker.accepts(this.fieldIndex)) {
            stackChange = 0;
        }
        else {
            stackChange = -1;
            codeWriter.addOpcode(this.receiverOpcode);
            codeWriter.growStack(1);
        }
        c.collectTargets(emitContext, new int[1], new int[1], new String[1]);
        c.checkTail(this.fieldType);
        // A ConstantOperand type gives its own slot count, and any other type counts as one slot.
        // Example: with a receiver and a size-2 value, stackChange is -1 - 2 = -3, which is then
        // passed to growStack.
        if (this.fieldType instanceof ConstantOperand) {
            stackChange = stackChange - ((ConstantOperand)this.fieldType).getSize();
        }
        else {
            --stackChange;
        }
        codeWriter.addByte(this.storeOpcode);
        codeWriter.addIndex(this.fieldIndex);
        codeWriter.growStack(stackChange);
        c.compileValue(ClassInfo.voidType);
        c.resetState();
    }
    
    /**
     * Gathers the targets, records a void type and finishes, without the single-target check that
     * emitOperand applies.
     */
    @Override
    public void emitSimple(final Emitter emitter, final EmitContext emitContext) throws CompileException {
        emitter.collectTargets(emitContext, new int[1], new int[1], new String[1]);
        emitter.emitType(ClassInfo.voidType);
        emitter.finish();
    }
}
