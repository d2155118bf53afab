/*
 * Checks MethodInvoker over an ObjectHandle subclass. A method is found once by its reflected
 * name, and its index into invoker.methods is then used for metadata and calls. Fields are read
 * and written by name, and an exception thrown by the target reaches the caller with its own type
 * and message. A serialized and restored invoker still calls through the same index and can be
 * bound to a fresh target. It also checks that NameMapper hands back every name unchanged.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class InvokerTest
{
    /**
     * The invoked object: readField and writeField reach its public count by name, and the two
     * methods either use that state or throw.
     */
    public static class Counter extends ObjectHandle
    {
        public int count;

        public String abc12_foo(String suffix)
        {
            return "foo" + count + suffix;
        }

        public void xyz7_fail()
        {
            throw new IllegalStateException("boom");
        }
    }

    /**
     * Linear search by reflected name. A missing name fails here as an AssertionError rather than
     * later as a wrong index.
     */
    static int indexOf(MethodInvoker invoker, String name)
    {
        for (int i = 0; i < invoker.methods.length; i++)
            if (invoker.methods[i].getName().equals(name))
                return i;
        throw new AssertionError(name);
    }

    @Test
    void callsByIndexReachesFieldsAndSurvivesSerialization() throws Throwable
    {
        MethodInvoker invoker = new MethodInvoker(new Counter(), null);
        int foo = indexOf(invoker, "abc12_foo");
        assertEquals("foo", invoker.memberName(foo));
        assertEquals(String.class, invoker.returnType(foo));
        assertArrayEquals(new Class[] { String.class }, invoker.parameterTypes(foo));
        invoker.writeField("count", 5);
        assertEquals(5, invoker.readField("count"));
        // The count written as 5 shows up in the result: "foo" + 5 + "!" gives "foo5!".
        assertEquals("foo5!", invoker.invoke(foo, new Object[] { "!" }));
        // The target's IllegalStateException comes out as it is, not wrapped, so its message
        // "boom" can still be checked.
        IllegalStateException thrown = assertThrows(IllegalStateException.class,
            () -> invoker.invoke(indexOf(invoker, "xyz7_fail"), new Object[0]));
        assertEquals("boom", thrown.getMessage());
        assertThrows(RuntimeException.class, () -> invoker.readField("missing"));

        // The round trip keeps both the target and the foo index usable: the copy still sees count
        // 5.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(invoker);
        MethodInvoker copy = (MethodInvoker) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("foo5?", copy.invoke(foo, new Object[] { "?" }));

        Counter next = new Counter();
        // Rebinding also sets the handle's invoker field to the copy; the new Counter starts at
        // count 0, so the result is "foo0.".
        copy.setTarget(next);
        assertSame(copy, next.invoker);
        assertEquals("foo0.", copy.invoke(foo, new Object[] { "." }));
    }

    @Test
    void nameMapperGivesNamesBackOverItsEmptyTable()
    {
        // Array descriptors, internal names, primitive arrays and the empty string all come back
        // as given.
        assertEquals("[Ljava.lang.String;", NameMapper.remapType("[Ljava.lang.String;"));
        assertEquals("java/lang/String", NameMapper.remapType("java/lang/String"));
        assertEquals("[[I", NameMapper.remapType("[[I"));
        assertEquals("", NameMapper.remapType(""));
        assertEquals("length", NameMapper.remapMethod("length", String.class, new Class[] { int.class }));
        assertEquals("value", NameMapper.remapField(String.class, "value"));
        // A null owner class is accepted for a field.
        assertEquals("value", NameMapper.remapField(null, "value"));
    }
}
