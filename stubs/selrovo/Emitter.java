package selrovo;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the type checker of the snippet compiler; a whole Java-source compiler is not
// rebuilt here. It checks what it is given on types only, emitting nothing: local variables,
// int and string literals, and method calls resolved through a TypeResolver.
class Emitter
{
    private final TypeResolver resolver;
    private final ClassInfo site;
    private final Map<String, ClassInfo> locals = new HashMap<>();
    private ClassInfo valueType;   // the type of the value checked last, null before any

    Emitter(TypeResolver resolver, ClassInfo site)
    {
        this.resolver = resolver;
        this.site = site;
    }

    /** A local variable; "this" names the instance the code runs on. */
    void declareLocal(String name, ClassInfo type)
    {
        locals.put(name, type);
    }

    void collectTargets(EmitContext context, int[] typeCodes, int[] dims, String[] classNames)
        throws CompileException
    {
        checkCount(context, typeCodes.length);
        for (int i = 0; i < typeCodes.length; i++)
            describe(typeOf(context.arguments[i]), i, typeCodes, dims, classNames);
    }

    /** Gives the construct the type: the value checked last must convert to it, or be dropped for void. */
    void emitType(ClassInfo type)
        throws CompileException
    {
        if (type != CharClass.voidType && conversion(valueType, type) < 0)
            throw new CompileException(valueType + " does not convert to " + type);
        valueType = type;
    }

    void finish()
    {
        valueType = null;
    }

    void checkName(String name)
        throws CompileException
    {
        valueType = typeOfName(name);
        if (valueType == null)
            throw new CompileException("unknown name " + name);
    }

    void checkJoin(NameJoiner node)
        throws CompileException
    {
        throw new CompileException("'" + (char) node.op + "' makes no value here");
    }

    void checkCall(TypeResolver.Call call)
        throws CompileException
    {
        valueType = returnType(resolveCall(call));
    }

    ClassInfo typeOf(Identifier node)
        throws CompileException
    {
        node.emit(this);
        return valueType;
    }

    /** The method a call means: in the class of its prefix value, the class its prefix names, or the site. */
    MemberAccess resolveCall(TypeResolver.Call call)
        throws CompileException
    {
        Identifier prefix = prefixOf(call.callee);
        Identifier last = prefix == null ? call.callee : ((NameJoiner) call.callee).right;
        if (!(last instanceof SimpleIdentifier name))
            throw new CompileException("no method name");
        ClassInfo owner = site;
        boolean instance = locals.containsKey("this");
        if (prefix != null) {
            instance = isValue(prefix);
            owner = instance ? typeOf(prefix) : resolver.classForName(dottedName(prefix));
        }
        int n = call.arguments.arguments.length;
        int[] typeCodes = new int[n];
        int[] dims = new int[n];
        String[] classNames = new String[n];
        collectTargets(call.arguments, typeCodes, dims, classNames);
        MemberAccess found = resolver.findMethod(owner, site, null, name.name, typeCodes, dims, classNames);
        if (found == null)
            throw new CompileException("no method " + name.name + " of " + owner + " for these arguments");
        if (!instance && !found.isStatic())
            throw new CompileException(name.name + " needs an instance");
        return found;
    }

    /** The node whose value a call is made on: its prefix or "this"; null for a static method. */
    Identifier receiverOf(TypeResolver.Call call, MemberAccess found)
    {
        if (found.isStatic())
            return null;
        Identifier prefix = prefixOf(call.callee);
        return prefix != null ? prefix : new SimpleIdentifier("this");
    }

    ClassInfo returnType(MemberAccess found)
        throws CompileException
    {
        try {
            return (ClassInfo) TypeDescriptors.getReturnType(found.method.getDescriptor(), found.owner.getContext());
        }
        catch (ConstructionException e) {
            throw new CompileException(e.getMessage());
        }
    }

    // the type of a local variable or a literal, null for any other name
    private ClassInfo typeOfName(String name)
        throws CompileException
    {
        ClassInfo type = locals.get(name);
        if (type == null && isString(name))
            return resolver.classForName("java.lang.String");
        if (type == null && isInt(name))
            return CharClass.intType;
        return type;
    }

    private boolean isValue(Identifier node)
        throws CompileException
    {
        return node instanceof TypeResolver.Call || node instanceof SimpleIdentifier s && typeOfName(s.name) != null;
    }

    private static Identifier prefixOf(Identifier callee)
    {
        return callee instanceof NameJoiner j && j.op == '.' ? j.left : null;
    }

    private static String dottedName(Identifier node)
        throws CompileException
    {
        if (node instanceof SimpleIdentifier s)
            return s.name;
        if (node instanceof NameJoiner j && j.op == '.')
            return dottedName(j.left) + "." + dottedName(j.right);
        throw new CompileException("no class name");
    }

    static boolean isString(String name)
    {
        return name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"");
    }

    private static boolean isInt(String name)
    {
        try {
            Integer.parseInt(name);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    static void checkCount(EmitContext context, int count)
        throws CompileException
    {
        if (context.arguments.length != count)
            throw new CompileException(count + " arguments expected, " + context.arguments.length + " given");
    }

    /** Puts the type of argument i as DescriptorResolver's codes: element type code, dimensions, class name. */
    static void describe(ClassInfo type, int i, int[] typeCodes, int[] dims, String[] classNames)
        throws CompileException
    {
        String name = type.getName();
        int dim = 0;
        for (; name.endsWith("[]"); dim++)
            name = name.substring(0, name.length() - 2);
        int code = 307;
        for (ClassInfo primitive : CharClass.primitives)
            if (primitive.getName().equals(name))
                code = DescriptorResolver.primitiveCode(((ConstantOperand) primitive).getDescriptor());
        if (code == 344)
            throw new CompileException("a void value is no argument");
        typeCodes[i] = code;
        dims[i] = dim;
        classNames[i] = code == 307 ? DescriptorResolver.toInternalName(name) : null;
    }

    /** The opcode converting a value of type from to type to: 0 for none, 192 a checkcast, -1 if it cannot. */
    static int conversion(ClassInfo from, ClassInfo to)
    {
        if (from == null || from == CharClass.voidType || from.isPrimitive() != to.isPrimitive())
            return -1;
        if (from.getName().equals(to.getName()))
            return 0;
        if (from.isPrimitive()) {
            char f = ((ConstantOperand) from).getDescriptor();
            char t = ((ConstantOperand) to).getDescriptor();
            if ("BSCI".indexOf(f) >= 0) {
                if (t == 'I' || f == 'B' && t == 'S')
                    return 0;
                int i = "JFD".indexOf(t);
                return i < 0 ? -1 : 133 + i;   // i2l, i2f, i2d
            }
            if (f == 'J' && (t == 'F' || t == 'D'))
                return t == 'F' ? 137 : 138;   // l2f, l2d
            return f == 'F' && t == 'D' ? 141 : -1;   // f2d
        }
        try {
            if (from.isAssignableTo(to))
                return 0;
            return to.isAssignableTo(from) ? 192 : -1;
        }
        catch (ConstructionException e) {
            return -1;
        }
    }
}
