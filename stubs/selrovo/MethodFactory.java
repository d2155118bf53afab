/*
 * Parses one method declaration into a MethodRef: tokens are read in order as modifiers (each word
 * sets the access-flag bit at its list index), a return type, a name, typed parameters and a body
 * of ";" or "{}", with types resolved through a DescriptorResolver; a declaration without a body
 * and not native becomes abstract, and "{}" gets a Code attribute holding only a return opcode.
 */
package selrovo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Stand-in for the snippet compiler's method declarations; a whole Java-source compiler is not
// rebuilt here. It parses one declaration: modifiers, return type, name, parameters (Java type
// names, dotted or short as the EvalContext resolves them, with arrays) and a body of ";" (none)
// or "{}" (empty).
class MethodFactory
{
    // the modifier words of a method, each at the bit of its access flag
    private static final List<String> MODIFIERS = Arrays.asList("public", "private", "protected", "static",
        "final", "synchronized", null, null, "native", null, "abstract", "strictfp");
    private static final Pattern TOKEN = Pattern.compile("\\[\\s*\\]|[\\w$.]+|\\S");
    private static final String NAME = "[A-Za-z_$][\\w$]*";
    private static final Pattern TYPE = Pattern.compile(NAME + "(\\." + NAME + ")*");

    private final List<String> tokens = new ArrayList<>();
    private int pos;

    private MethodFactory(String source)
    {
        Matcher m = TOKEN.matcher(source);
        while (m.find())
            tokens.add(m.group().replaceAll("\\s", ""));
    }

    static MethodRef make(String source, ClassInfo declaring)
        throws MalformedDescriptorException
    {
        MethodFactory p = new MethodFactory(source);
        TypeResolver types = new DescriptorResolver(declaring.getContext());
        int flags = 0;
        for (int bit; (bit = MODIFIERS.indexOf(p.peek())) >= 0; p.pos++)
            flags |= 1 << bit;
        ClassInfo returnType = p.type(types);
        String name = p.next();
        if (!name.matches(NAME))
            throw new MalformedDescriptorException("no method name: " + name);
        p.expect("(");
        List<ClassInfo> params = new ArrayList<>();
        if (!p.take(")")) {
            do {
                ClassInfo type = p.type(types);
                if (type == CharClass.voidType || !p.next().matches(NAME))
                    throw new MalformedDescriptorException("bad parameter in " + source);
                params.add(type);
            } while (p.take(","));
            p.expect(")");
        }
        boolean body = p.take("{");
        p.expect(body ? "}" : ";");
        if (p.pos < p.tokens.size())
            throw new MalformedDescriptorException("text after the method: " + source);
        if (!body && (flags & 0x100) == 0)
            flags |= 0x400;   // no body and not native: abstract
        if (body && ((flags & 0x500) != 0 || returnType != CharClass.voidType))
            throw new MalformedDescriptorException("an empty body belongs to a concrete void method: " + source);
        if ((flags & 0x400) != 0 && (flags & 0x93A) != 0)
            throw new MalformedDescriptorException("abstract with private, static, final, synchronized, native or strictfp: " + source);
        MethodRef method = new MethodRef(returnType, name, params.toArray(new ClassInfo[0]), declaring);
        method.setModifiers(flags);
        if (body) {
            int locals = TypeDescriptors.getArgumentsSize(method.getSignature()) + ((flags & 8) != 0 ? 0 : 1);
            CodeWriter code = new CodeWriter(declaring.getClassFile().getConstantPool(), locals);
            code.addOpcode(177);   // return
            method.getMethodInfo().setCodeAttribute(code.toCodeAttribute());
        }
        return method;
    }

    private String peek()
    {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private String next()
    {
        String token = peek();
        pos++;
        return token;
    }

    private boolean take(String token)
    {
        if (!peek().equals(token))
            return false;
        pos++;
        return true;
    }

    private void expect(String token)
        throws MalformedDescriptorException
    {
        if (!take(token))
            throw new MalformedDescriptorException("'" + token + "' expected at '" + peek() + "'");
    }

    // a type name with its array brackets
    private ClassInfo type(TypeResolver types)
        throws MalformedDescriptorException
    {
        String name = next();
        if (!TYPE.matcher(name).matches())
            throw new MalformedDescriptorException("no type name: " + name);
        while (take("[]"))
            name += "[]";
        try {
            return types.classForName(name);
        }
        catch (CompileException e) {
            throw new MalformedDescriptorException(e);
        }
    }
}
