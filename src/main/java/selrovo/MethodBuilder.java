package selrovo;

import java.lang.reflect.Modifier;

/** Builds method bodies. */
final class MethodBuilder
{
    /**
     * A body for an instance method of declaring that passes its arguments to target and
     * returns its result: target is called statically or on this, as its flags say.
     */
    static CodeWriter build(ClassInfo declaring, ClassDefinition classFile, MethodRef target,
                            ClassInfo[] parameterTypes, ClassInfo returnType, TypeMap typeMap)
    {
        ConstantPool pool = classFile.getConstantPool();
        boolean isStatic = (target.getModifiers() & Modifier.STATIC) != 0;
        CodeWriter code = new CodeWriter(pool, 0);
        if (!isStatic) {
            code.addOpcode(42);   // aload_0
            code.growStack(1);
        }
        int slot = 1;
        for (ClassInfo type : parameterTypes) {
            int kind = kindOf(type);
            if (slot <= 3) {
                code.addOpcode(26 + 4 * kind + slot);   // iload_0 ... aload_3
            }
            else {
                code.addOpcode(21 + kind);   // iload ... aload
                code.addByte(slot);
            }
            int size = ((kind == 1 || kind == 3) ? 2 : 1);
            code.growStack(size);
            slot += size;
        }
        code.setMaxLocals(slot);
        String owner = TypeDescriptors.toInternalName(target.getDeclaringClass().getName());
        String descriptor = TypeDescriptors.remapDescriptor(target.getSignature(), typeMap);
        if (typeMap != null && typeMap.containsKey(owner))
            owner = typeMap.get(owner);
        boolean isInterface = TypeUtil.isInterface(target.getDeclaringClass().getAccessFlags());
        int index = isInterface ? pool.addInterfaceMethodref(owner, target.getName(), descriptor)
                                : pool.addMethodref(owner, target.getName(), descriptor);
        if (isStatic) {
            code.addOpcode(184);   // invokestatic
            code.addIndex(index);
        }
        else if (isInterface) {
            code.addOpcode(185);   // invokeinterface
            code.addIndex(index);
            code.addByte(TypeDescriptors.getArgumentsSize(descriptor) + 1);
            code.addByte(0);
        }
        else {
            code.addOpcode(182);   // invokevirtual
            code.addIndex(index);
        }
        code.growStack(TypeDescriptors.getSize(descriptor) - (isStatic ? 0 : 1));
        code.addOpcode(returnType == CharClass.voidType ? 177 : 172 + kindOf(returnType));  // return, ireturn ... areturn
        return code;
    }

    // 0 int, 1 long, 2 float, 3 double, 4 reference: the order of the typed load and return opcodes
    private static int kindOf(ClassInfo type)
    {
        if (!type.isPrimitive())
            return 4;
        return "JFD".indexOf(((ConstantOperand) type).getDescriptor()) + 1;
    }
}
