package selrovo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class pool: the classes made from the ClassDefinitions put in it, the primitives,
 * arrays "X[]" of known types, and the classes the running JVM can load.
 */
public class EvalContext
{
    private final Map<String, ClassInfo> classes = new HashMap<>();
    private final List<String> packages = new ArrayList<>();

    /** Makes the class of a definition known to this pool. */
    public ClassInfo add(ClassDefinition definition)
    {
        ClassInfo info = new ClassInfo(this, definition.getName(), definition, null);
        classes.put(definition.getName(), info);
        return info;
    }

    /** Adds a package that short class names are looked up in. */
    public void importPackage(String packageName)
    {
        packages.add(packageName);
    }

    public Iterator imports()
    {
        return packages.iterator();
    }

    public ClassInfo get(String name)
        throws ConstructionException
    {
        ClassInfo info = classes.get(name);
        if (info != null)
            return info;
        for (ClassInfo primitive : CharClass.primitives)
            if (primitive.getName().equals(name))
                return primitive;
        if (name.endsWith("[]")) {
            get(name.substring(0, name.length() - 2));
            info = new ClassInfo(this, name, null, null);
        }
        else {
            try {
                info = new ClassInfo(this, name, null, Class.forName(name, false, EvalContext.class.getClassLoader()));
            }
            catch (ClassNotFoundException | LinkageError e) {
                throw new ConstructionException("no such class: " + name);
            }
        }
        classes.put(name, info);
        return info;
    }

    public ClassInfo lookupClass(String name)
        throws ConstructionException
    {
        return get(name);
    }
}
