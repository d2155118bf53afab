/*
 * Tests DescriptorResolver and the type joins against a small hierarchy rebuilt before each test.
 * p.Base holds overloads of f and h, one of them a bridge. p.Named is an interface with an
 * abstract g. p.Impl extends p.Base and implements p.Named, and p.Impl$Inner is nested in it. find
 * searches from p.Impl and prints the owner, descriptor and conversion count of the chosen method.
 * The tests cover overload choice, methods of JVM classes and their read-only state, class lookup
 * by slash, dotted, nested and imported short names with a cache of misses, member errors, type
 * codes and modifier flags, and the joins of TypeValue and ResolutionState.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LookupTest
{
    EvalContext context;
    DescriptorResolver resolver;
    ClassInfo impl;

    /**
     * Creates the method in the owner's own constant pool and adds it to the owner's method list,
     * so lookups see it. The access flags are set as given, such as 0x41, which is public plus
     * bridge.
     */
    static MethodInfo method(ClassDefinition owner, String name, String descriptor, int flags)
    {
        MethodInfo m = new MethodInfo(owner.getConstantPool(), name, descriptor);
        m.setAccessFlags(flags);
        owner.getMethods().add(m);
        return m;
    }

    /**
     * Runs before every test, so each test starts from a new EvalContext and its own resolver.
     */
    @BeforeEach
    void classes()
    {
        context = new EvalContext();
        // 0x21 is public plus super; p.Named below uses 0x601, which is public, interface and
        // abstract, and its g uses 0x401, public and abstract.
        ClassDefinition base = new ClassDefinition("p.Base", "java.lang.Object", null, 0x21);
        method(base, "f", "(Ljava/lang/String;)V", 0x41);   // a bridge: skipped
        method(base, "f", "(Ljava/lang/Object;)V", 1);
        method(base, "f", "(I)V", 1);
        method(base, "h", "(Ljava/lang/Object;Ljava/lang/Object;)V", 1);
        method(base, "h", "(Ljava/lang/String;Ljava/lang/Object;)V", 1);
        ClassDefinition named = new ClassDefinition("p.Named", "java.lang.Object", null, 0x601);
        method(named, "g", "(Ljava/lang/String;)V", 0x401);
        ClassDefinition sub = new ClassDefinition("p.Impl", "p.Base", new String[] { "p.Named" }, 0x21);
        context.add(base);
        context.add(named);
        impl = context.add(sub);
        // Added with a $ name, so classForName("p.Impl.Inner") has a nested class to find.
        context.add(new ClassDefinition("p.Impl$Inner", "java.lang.Object", null, 0x21));
        resolver = new DescriptorResolver(context);
    }

    /**
     * Searches from p.Impl, which is both the class and the accessing site, with no caller method
     * and every dimension zero. The result is formatted as "owner.descriptor/conversions", or null
     * when nothing applies.
     */
    String find(String name, int[] codes, String... classes) throws CompileException
    {
        MemberAccess found = resolver.findMethod(impl, impl, null, name, codes, new int[codes.length], classes);
        return found == null ? null : found.owner.getName() + "." + found.method.getDescriptor() + "/" + found.conversions;
    }

    @Test
    void bestOverloadAcrossSuperclassesAndInterfaces() throws CompileException
    {
        // 324 is the code of int (primitiveCode('I') below), and a primitive argument carries no
        // class name; (I)V matches exactly, with 0 conversions.
        assertEquals("p.Base.(I)V/0", find("f", new int[] { 324 }, (String) null));
        assertEquals("p.Base.(I)V/1", find("f", new int[] { 334 }, (String) null));   // short widens
        // 307 is the class code. The (String)V bridge is skipped, so the String argument lands on
        // (Object)V with one conversion.
        assertEquals("p.Base.(Ljava/lang/Object;)V/1", find("f", new int[] { 307 }, "java/lang/String"));
        // (String,Object) needs one conversion for two Strings, while (Object,Object) needs two;
        // the fewer-conversion overload wins.
        assertEquals("p.Base.(Ljava/lang/String;Ljava/lang/Object;)V/1",
            find("h", new int[] { 307, 307 }, "java/lang/String", "java/lang/String"));
        // g is reached through the interface p.Named, not the superclass.
        assertEquals("p.Named.(Ljava/lang/String;)V/0", find("g", new int[] { 307 }, "java/lang/String"));
        // No applicable overload gives null, not an exception; an argument count that no f has
        // (the next line) gives null too.
        assertNull(find("g", new int[] { 324 }, (String) null));
        assertNull(find("f", new int[] { 324, 324 }, null, null));
    }

    @Test
    void methodsOfTheRunningJvmsClassesAreFoundButNotModifiable() throws Exception
    {
        // context.get loads classes of the running JVM on demand.
        ClassInfo builder = context.get("java.lang.StringBuilder");
        MemberAccess append = resolver.findMethod(builder, impl, null, "append", new int[] { 307 }, new int[1],
            new String[] { "java/lang/String" });
        assertEquals("(Ljava/lang/String;)Ljava/lang/StringBuilder;", append.method.getDescriptor());   // no bridge
        // Found on java.lang.Object by walking up through p.Base.
        assertEquals("java.lang.Object.()Ljava/lang/String;/0", find("toString", new int[0]));
        // impl is reassigned so find now searches from p.Items, whose superclass is a JVM class.
        impl = context.add(new ClassDefinition("p.Items", "java.util.ArrayList", null, 0x21));
        assertEquals("java.util.ArrayList.(Ljava/lang/Object;)Z/0", find("add", new int[] { 307 }, "java/lang/Object"));
        // Takes a dotted class name; toString joins owner, name and descriptor.
        assertEquals("java.lang.String.length()I", resolver.getMemberOf("java.lang.String", new MemberRef("length")).toString());
        // Classes taken from the running JVM refuse modification.
        assertThrows(IllegalStateException.class, builder::checkModifiable);
    }

    @Test
    void callerIsTriedFirstAndOnlyExactMatchesBeatIt() throws CompileException
    {
        // This caller method is in no class's method list, and it takes a CharSequence, so a
        // String argument is not an exact match for it. It is still returned, because the caller
        // is tried first.
        MethodInfo caller = new MethodInfo(impl.getClassFile().getConstantPool(), "f", "(Ljava/lang/CharSequence;)V");
        MemberAccess found = resolver.findMethod(impl, impl, caller, "f", new int[] { 307 }, new int[1],
            new String[] { "java/lang/String" });
        assertSame(caller, found.method);
    }

    @Test
    void classesByFullNestedAndShortNameAndMissesAreCached() throws Exception
    {
        // A slash name is accepted and gives the very ClassInfo that add returned.
        assertSame(impl, resolver.classForName("p/Impl"));
        // The dotted form of a nested name resolves to the $ class.
        assertEquals("p.Impl$Inner", resolver.classForName("p.Impl.Inner").getName());
        context.importPackage("p");
        // A short name resolves only once its package is imported.
        assertSame(impl, resolver.classForName("Impl"));
        assertSame(impl, new DescriptorResolver(context).classForName("Impl"));   // the cache of the context
        // The miss is remembered: adding p.Later afterwards does not make the short name resolve.
        assertThrows(CompileException.class, () -> resolver.classForName("Later"));
        context.add(new ClassDefinition("p.Later", "java.lang.Object", null, 0x21));
        assertThrows(CompileException.class, () -> resolver.classForName("Later"));
        assertTrue(DescriptorResolver.cachedContextCount() >= 1);
    }

    @Test
    void membersCodesAndModifiers() throws Exception
    {
        // lookupMember takes a slash name; getMemberOf reports an unknown member as
        // CompileException, and getMethod, given a source location, as MemberNotFoundException.
        assertEquals("f", resolver.lookupMember("p/Base", new MemberRef("f")).method.getName());
        assertThrows(CompileException.class, () -> resolver.getMemberOf("p.Base", new MemberRef("nope")));
        assertThrows(MemberNotFoundException.class,
            () -> resolver.getMethod("p/Base", new MemberRef("nope"), new SourceLocation("A.java", 3)));
        assertEquals("java/lang/String", resolver.descriptorOf("java.lang.String"));
        assertEquals(324, DescriptorResolver.primitiveCode('I'));
        // An array descriptor gets the same code as a class, 307; an unknown descriptor character
        // throws.
        assertEquals(307, DescriptorResolver.primitiveCode('['));
        assertThrows(CompileException.class, () -> DescriptorResolver.primitiveCode('X'));
        // A chain of three modifier tokens; their flags are ORed into 0x19, which is public,
        // static and final.
        TypeNode modifiers = new TypeNode(new ModifierToken(332), new TypeNode(new ModifierToken(335),
            new TypeNode(new ModifierToken(315), null)));
        assertEquals(0x19, DescriptorResolver.modifierFlags(modifiers));
        assertEquals("p.Base", DescriptorResolver.outerOf(impl).getName());
        assertEquals("p.Named", DescriptorResolver.findNestedClass(impl, "p.Named").getName());
        // A chain of name nodes, java then lang then String, is read as one qualified class name.
        assertEquals("java.lang.String", resolver.classOf(new TypeNode("java", new TypeNode("lang",
            new TypeNode("String", null)))).getName());
    }

    @Test
    void unionOfInterfacesNarrowsToTheOneAClassImplements() throws Exception
    {
        ClassDefinition other = new ClassDefinition("p.Other", "java.lang.Object", null, 0x601);
        // A ResolutionState over two interfaces; p.Impl implements only p.Named, so the join
        // narrows to that one. The narrowing does not count as a change.
        Map entries = new HashMap();
        entries.put("p.Named", context.get("p.Named"));
        entries.put("p.Other", context.add(other));
        ResolutionState state = new ResolutionState(entries);
        TypeValue joined = state.intersect(TypeValue.forClass(impl));
        assertEquals(TypeValue.forClass(context.get("p.Named")), joined);
        assertSame(context.get("p.Named"), state.getNode());
        assertFalse(state.consumeChanged());
    }

    @Test
    void joinOfTwoClassesKeepsTheirCommonInterfacesAsAUnion() throws Exception
    {
        ClassDefinition a = new ClassDefinition("p.A", "java.lang.Object", new String[] { "p.Named", "p.Other" }, 0x21);
        ClassDefinition b = new ClassDefinition("p.B", "java.lang.Object", new String[] { "p.Named", "p.Other" }, 0x21);
        context.add(new ClassDefinition("p.Other", "java.lang.Object", null, 0x601));
        // Two unrelated classes with the same two interfaces join to a ResolutionState that holds
        // both interfaces.
        TypeValue joined = TypeValue.forClass(context.add(a)).intersect(TypeValue.forClass(context.add(b)));
        assertTrue(joined instanceof ResolutionState);
        // ANY leaves a join as it is: the very same object comes back.
        assertSame(joined, joined.intersect(TypeValue.ANY));
        TypeValue named = TypeValue.forClass(context.get("p.Named"));   // a set joined with one of its own members
        // Joining the set with one of its own members gives that member, from either side; add
        // also reports true for it.
        assertEquals(named, joined.intersect(named));
        assertEquals(named, named.intersect(TypeValue.forClass(context.get("p.A")).intersect(TypeValue.forClass(context.get("p.B")))));
        assertTrue(named.add(TypeValue.forClass(context.get("p.A")).intersect(TypeValue.forClass(context.get("p.B")))));
        // Integer joined with p.Impl and then with ROOT ends at ROOT.
        assertEquals(TypeValue.ROOT, TypeValue.forClass(context.get("java.lang.Integer"))
            .intersect(TypeValue.forClass(impl)).intersect(TypeValue.ROOT));
        // Two different primitive kinds have no common type, so the join is NONE.
        assertSame(TypeValue.NONE, TypeValue.INTEGER.intersect(TypeValue.FLOAT));
        // Integer and Long join to their nearest common superclass, java.lang.Number.
        assertEquals("java.lang.Number", TypeValue.forClass(context.get("java.lang.Integer"))
            .intersect(TypeValue.forClass(context.get("java.lang.Long"))).getNode().getName());
    }
}
