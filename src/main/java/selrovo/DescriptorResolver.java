/*
 * Resolves class names, members and method overloads on behalf of an EvalContext, using a
 * per-context cache of resolved names. Class lookup goes through findClass. It checks the shared
 * Hashtable from localCache first, then asks the context directly, retrying with '$' for nested
 * names, and finally tries each import of the context. findMethod picks an overload by scoring
 * each candidate with matchDescriptor, which walks a descriptor's parameter list against parallel
 * arrays of type codes, array dimensions and class names. The score is the number of conversions
 * needed. Message texts and a few name fragments come from a string table that decrypt decodes
 * once per entry and memoizes.
 */
package selrovo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
  * Resolves classes, members and method overloads for an EvalContext.
  * Resolved class names are cached per context.
  * Handles primitive types, single and multi-dimensional arrays,
  * and fully-qualified or simple class names.
  */
public class DescriptorResolver implements TypeResolver
{
    /**
     * Every lookup goes to this context, and it is also the key under which the shared name cache
     * is stored in contextCaches.
     */
    private EvalContext context;

    // matchDescriptor return codes:
    private static final int MATCH_EXACT = 0;
    /**
     * matchDescriptor returns this, MATCH_EXACT, or a positive count of conversions; callers test
     * against these two constants and treat any other value as an inexact match.
     */
    private static final int NO_MATCH    = -1;

    private static final String UNRESOLVED_MARKER;
    /**
     * Maps each EvalContext to a WeakReference to its name cache. The weak key lets an entry drop
     * once the context is unreachable, and the weak value lets the table go once no resolver holds
     * it in its cache field. It is read and written only under the DescriptorResolver.class lock
     * in localCache.
     */
    private static WeakHashMap contextCaches;
    /**
     * Filled lazily by localCache. Keys are class names as the caller passed them; values are the
     * resolved class name, or the failure marker that findByShortName stores.
     */
    private Hashtable cache = null;  // cache shared by all resolvers of the same context
    /**
     * Raw entries indexed by decrypt's computed slot; the static block fills up to 21 of them and
     * leaves the rest null.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Memo of decoded entries with the same indices as ENCODED_STRINGS, filled on first use by
     * decrypt.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // decode the string table
        String[] values = new String[21];
        int index = 0;
        // The encoded text is split into chunks. The first chunk has length chunkLength, and each
        // later chunk's length is held in the single char just before it, which is why offset is
        // incremented before each substring.
        String encoded = "";
        int totalLength = encoded.length();
        char chunkLength = 5;
        int offset = -1;
        int key = 50;
        boolean secondPart = false;
        // The loop runs only while the current part has characters; each pass decodes one chunk
        // and either reads the next length or switches to the second part.
        while (totalLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every seven characters, and each character is XORed with key ^
                // mask, so the same character decodes differently depending on its position in the
                // chunk.
                switch (i % 7) {
                    case 0:  mask = 71;  break;
                    case 1:  mask = 11;  break;
                    case 2:  mask = 86;  break;
                    case 3:  mask = 106; break;
                    case 4:  mask = 86;  break;
                    case 5:  mask = 75;  break;
                    default: mask = 116; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            // Interning matters because findClass compares a cached value with a decrypt result
            // using ==, which works only on identical String instances.
            values[index++] = new String(chars).intern();
            offset += chunkLength;
            // offset now points at the length char of the next chunk, if one exists in this part.
            if (offset < totalLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            // After the second part is used up there is nothing left, so the loop ends instead of
            // switching again.
            if (secondPart) {
                break;
            }
            // The second part uses its own starting chunk length and key, and offset resets to -1
            // so the increment at the top lands on index 0.
            encoded = "";
            totalLength = encoded.length();
            chunkLength = 6;
            offset = -1;
            key = 59;
            secondPart = true;
        }
        ENCODED_STRINGS = values;
        DECODED_STRINGS = new String[21];
        // Set once from the decoded table; it is not read anywhere else in this class.
        UNRESOLVED_MARKER = decrypt(3654, 30864);
        // Created after the table so that every static field is set before any resolver can call
        // localCache.
        contextCaches = new WeakHashMap();
    }


    /**
     * Only stores the context; the shared cache is not fetched until the first class lookup.
     */
    public DescriptorResolver( EvalContext context) {
        this.context = context;
    }


    public EvalContext getContext() {
        return context;
    }

    /**
     * Always throws, so callers place an unreachable return after it only to satisfy the compiler.
     */
    private static void throwInvalidDescriptor() throws CompileException {
        throw new CompileException(decrypt(3656, -1203));
    }


    /**
  * Search the class, its superclass and its interfaces (recursively)
  * for a method with the given name whose parameter list matches the
  * given argument type descriptors. The calling method is tried first
  * when it belongs to the searched class.
  *
  * @return  the best matching overload, or null if no method
  *          with that name matches the given arguments.
  */
 public MemberAccess findMethod(ClassInfo clazz, ClassInfo site, MethodInfo caller,
                                   String methodName,
                                   int[] argTypeCodes, int[] argArrayDims,
                                   String[] argClassNames) throws CompileException
    {
        MemberAccess bestMatch = null;

        // The calling method is tried first only when the class being searched is the same
        // instance as site and the caller's name equals the one sought.
        if (caller != null && (clazz == site) && caller.getName().equals(methodName)) {
            int conversions = matchDescriptor(caller.getDescriptor(), argTypeCodes,
                argArrayDims, argClassNames);
            if (conversions != NO_MATCH) {
                // An inexact caller match is kept as a fallback, and its presence tells the
                // hierarchy search to accept only exact matches.
                bestMatch = new MemberAccess(clazz, caller, conversions );
                if (conversions == MATCH_EXACT) {
                    return bestMatch; // exact match
                }
            }
        }

  // search class hierarchy:

  MemberAccess result =
      findInHierarchy(clazz, methodName,
                     argTypeCodes, argArrayDims, argClassNames,
                     (bestMatch != null));

  // A non-null result here is exact whenever bestMatch was set, because findInHierarchy then
  // discards inexact matches.
  if (result != null) {
      return result;
  }

  // Reached when the hierarchy found nothing. The caller's inexact match, or null, is returned, so
  // a caller needing one conversion loses only to an exact overload elsewhere.
  return bestMatch;
    }

    /**
  * Search the class, its superclass and its interfaces (recursively)
  * for a method with the given name whose parameter list matches the
  * given argument type descriptors.
  *
  * @param  clazz  search this class
  * @return  the method info and the number of conversions it needs, or null
  *          if no method with that name matches the given args.
  */
 private MemberAccess findInHierarchy(ClassInfo clazz,
                                       String name,
                                       int[] argTypeCodes,
                                       int[] argArrayDims,
                                       String[] argClassNames,
                                       boolean foundInHierarchy)
    throws CompileException
    {
        // Lowest-conversion inexact match found among this class's own methods.
        MemberAccess bestMatch = null;

        // search this class:
        ClassDefinition def = clazz.getDefinition();
        // Without a definition, the class's own methods are skipped but its supertypes are still
        // searched below.
        if (def != null) {
            List methods = def.getMethods();
            for (int i=0, n=methods.size(); i<n; i++) {
                MethodInfo m = (MethodInfo)methods.get(i);
                if (!m.getName().equals(name))
                    continue;
                // Methods whose access flags have bit 0x40 set are never candidates.
                if ((m.getAccessFlags() & 0x40) != 0)
                    continue;
                int conversions = matchDescriptor(m.getDescriptor(), argTypeCodes,
                    argArrayDims, argClassNames);
                if (conversions != NO_MATCH) {
                    MemberAccess method = new MemberAccess(clazz,m,conversions);
                    // An exact match ends the whole search at once, even if deeper supertypes have
                    // more candidates.
                    if (conversions == MATCH_EXACT) {
                        return method;
                    }
                    else if (bestMatch == null || bestMatch.conversions > conversions) {
                        bestMatch = method;
                    }
                }
            }
        }

        // With an inexact match already found by the caller,
        // only exact matches count from here on.
        if (foundInHierarchy) {
            // The flag passes unchanged into every recursive call, so with it set, only an exact
            // match anywhere in the hierarchy can be returned.
            bestMatch = null;
        }
        else if (bestMatch != null) {
            // An inexact match in this class is returned before supertypes are looked at, so it
            // wins over an exact match that exists only in a superclass.
            return bestMatch;
        }


        // search superclasses, if not an interface:
        boolean isInterface = TypeUtil.isInterface(clazz.getAccessFlags());
        // If the superclass cannot be built, its failure is swallowed and the search goes on with
        // the interfaces.
        try {
            if (!isInterface) {
                ClassInfo superClass = clazz.getSuperclass();
                if (superClass != null) {
                    // The recursion is depth-first and returns the first non-null result, so the
                    // order of supertypes decides which overload wins, not a global conversion
                    // count.
                    MemberAccess method = findInHierarchy(superClass, name,
                                                            argTypeCodes, argArrayDims,
                                                            argClassNames,foundInHierarchy);
                    if (method != null)
                        return method;
                }
            }
        }
        catch (ConstructionException e) {
        }

        // A failure while listing or searching interfaces ends the search of this class, returning
        // bestMatch below.
        try {
            // search interfaces:
            ClassInfo[] intfs = clazz.getInterfaces();
            // Interfaces are tried in the order getInterfaces returns them.
            for (int i=0, n=intfs.length; i<n; i++) {
                MemberAccess method = findInHierarchy(intfs[i], name,
                                                        argTypeCodes, argArrayDims,
                                                        argClassNames,foundInHierarchy);
                if (method != null)
                    return method;
            }

            // Finally, if this is an interface, also search its superclass
            if (isInterface) {
                // Searched last, and only for interfaces.
                ClassInfo superClass = clazz.getSuperclass();
                if (superClass != null) {
                    MemberAccess method = findInHierarchy(superClass, name,
                                                            argTypeCodes, argArrayDims,
                                                            argClassNames,foundInHierarchy);
                    if (method != null) {
                        return method;
                    }
                }
            }
        }
        catch (ConstructionException e) {
        }

        // Every path that reaches here has left bestMatch null, either because it was cleared or
        // because nothing in this class matched.
        return bestMatch;
    }


    /**
  * Compares the parameter list of a method descriptor with the
  * given argument types. The degree of match is returned as a
  * numeric value:
  *   0   -  exact match
  *  <n>  -  <n> arguments need a conversion
  *  -1   -  not applicable
  */
 private int matchDescriptor( String descriptor, int[] argTypeCodes, int[] argArrayDims, String[] argClassNames)
           throws CompileException
    {
        String mode = CompileException.getMode();
        int end, conversions = MATCH_EXACT;
        if (mode == null) {
            end = argTypeCodes.length;
        }
        else {
            // The argument count is checked before scanning, so the ')' test below only needs to
            // confirm that every argument was consumed.
            if (argTypeCodes.length != TypeDescriptors.getArgumentCount(descriptor)) {
                return NO_MATCH; // wrong argument count
            }
            end = descriptor.length();
        }

        // scan signature and compare with argument list:
        int i = 1, iarg = 0, dim;
        char ch;

        while (i < end) {
            ch = descriptor.charAt(i++);
            if (mode == null) {
                return ch;
            }
            // Only a closing parenthesis reached with all arguments consumed yields a result that
            // is not NO_MATCH.
            if (ch == ')') {   // end of parameters
                return (iarg == argTypeCodes.length) ? conversions : NO_MATCH;
            }
            if (iarg >= argTypeCodes.length) {
                return NO_MATCH; // more parameters than arguments
            }
            // Each leading '[' adds one dimension; ch ends on the element type character.
            dim = 0;
            while (ch == '[') {
                dim++;
                ch = descriptor.charAt(i++);
            }
            // For a 412 argument, a primitive element is already consumed and a class element is
            // skipped to just past its ';'. No conversion is counted either way.
            if (argTypeCodes[iarg] == 412) {
                // type code 412 fits any class or array parameter
                if (dim == 0 && ch != 'L') {
                    return NO_MATCH;
                }
                if (ch == 'L') {
                    i = descriptor.indexOf(';', i) + 1;
                }
            }
            else if (dim != argArrayDims[iarg]) {
                // dimensions differ: only a class parameter starting with the given name fits
                if (dim != 0 || ch != 'L' || !descriptor.startsWith(decrypt(3677, 2368), i)) {
                    return NO_MATCH;
                }
                i = descriptor.indexOf(';', i) + 1;
                conversions++;
                // indexOf returns -1 when no ';' follows, which makes i zero, so the test catches
                // a truncated descriptor.
                if (i <= 0) {
                    return NO_MATCH;
                }
            }
            else if (ch == 'L') {
                int sep = descriptor.indexOf(';', i);
                // A class parameter accepts only arguments with code 307, the code primitiveCode
                // gives to 'L' and '['.
                if (sep < 0 || argTypeCodes[iarg] != 307) {
                    return NO_MATCH;
                }
                String sig = descriptor.substring(i, sep);
                // The descriptor name uses '/' separators, while classForName turns both names
                // into '.' form before they are resolved and compared by assignability.
                if (!sig.equals(argClassNames[iarg])) {
                    ClassInfo argClass = classForName(argClassNames[iarg]);
                    try {
                        if (!argClass.isAssignableTo(classForName(sig))) {
                            return NO_MATCH;
                        }
                        conversions++;
                    }
                    catch (ConstructionException e) {
                        // A class that cannot be built is counted as one conversion rather than
                        // rejecting the overload.
                        conversions++;
                    }
                }
                i = sep + 1;
            }
            else {
                // primitiveCode throws a CompileException for a character that is not a descriptor
                // type code, so a malformed descriptor fails instead of returning NO_MATCH.
                int type = primitiveCode(ch);
                if (type != argTypeCodes[iarg]) {
                    // only short, byte and char arguments widen to an int parameter
                    if (type != 324
                        || (argTypeCodes[iarg] != 334 && argTypeCodes[iarg] != 303
                            && argTypeCodes[iarg] != 306)) {
                        return NO_MATCH;
                    }
                    conversions++;
                }
            }
            iarg++;
        }

  // Reached when the scan runs to the end without finding ')'.
  return NO_MATCH;
    }

    public MemberHandle getMethod(String className, MemberRef name, SourceLocation line)
    throws MemberNotFoundException {
        String mthdName = name.getName();
        ClassInfo claz = null;

        try {
            // The name is converted to '.' form and looked up with exactName set, so a failed
            // lookup is not retried with '$'.
            claz = findClass(toExternalName(className),true);
        }
        catch (CompileException e) {
            // Any resolution failure is rethrown as MemberNotFoundException, carrying the class
            // and member names joined and the source location.
            throw new MemberNotFoundException(className+""+mthdName, line);
        }

        try {
            return claz.getMember(mthdName);
        }
        catch (ConstructionException e) {
            // The message uses the resolved class name in '/' form, not the name the caller
            // passed.
            String s = toInternalName(claz.getName()) + "" + mthdName;
            throw new MemberNotFoundException(s, line);
        }
    }

    public MemberHandle lookupMember(String className, MemberRef name)
    throws CompileException {
    // Unlike getMemberOf, this converts '/' separators to '.' before the lookup.
    className = toExternalName(className);
        return getMemberOf(className, name);
    }

    public MemberHandle getMemberOf(String className, MemberRef name)
    throws CompileException {
        // The lookup is not exact, so nested-class names written with '.' are retried with '$'.
        ClassInfo claz = findClass(className,false);
        try {
            return claz.getMember(name.getName());
        }
        catch (ConstructionException e) {
            // The member's name is appended to a fixed message from the string table.
            throw new CompileException(decrypt(3650, 22032) + name.getName());
        }
    }

    public ClassInfo classOf(TypeNode typeNode)
    throws CompileException {
        // The type node's name is built with '.' separators, which findClass needs.
        return findClass(TypeRef.nameOf(typeNode, '.'),false);
    }

 public ClassInfo classForName(String className)
    throws CompileException {
    // Converts '/' to '.' and uses the non-exact lookup.
    className = toExternalName(className);
        return findClass(className,false);
    }


    public ClassInfo classOf(TypeRef typeRef)
    throws CompileException {
        // Delegates with the type code, dimension count and class name held by the reference.
        return classForCode(typeRef.getTypeCode(), typeRef.getArrayDims(), typeRef.getClassName());
    }


    public ClassInfo classForCode( int typeCode, int arrayDims, String className)
    throws CompileException {

        // For any code other than 307, the name comes from typeNameOf, which throws for codes it
        // does not know, and any className passed in is ignored.
        if (typeCode != 307) {
            className = typeNameOf(typeCode);
        } else {
            ClassInfo classInfo = classForName(className);
            // A plain class is returned as resolved. For an array, the resolved full name is used
            // as the base, so a simple name is qualified first.
            if (arrayDims <= 0) {
                return classInfo;
            }
            className = classInfo.getName();
        }
        // One fixed suffix from the string table is appended per dimension; for arrayDims 2 it is
        // appended twice before the final lookup.
        while (arrayDims-- > 0) {
            className += decrypt(3679, 12333);
        }
        return findClass(className,false);
    }

  /**
  * Map type codes onto class name.
  *
  * @param typeCode  primitive type code
  */
 static String typeNameOf( int typeCode)
    throws CompileException {
        // Each case takes its name from the string table, and the default throws, so an unknown
        // code never returns a name.
        String type = "";
        switch(typeCode) {
            case 301: type = decrypt(3673, -17203); break;
            case 303: type = decrypt(3648, 14445); break;
            case 306: type = decrypt(3663, -9425); break;
            case 312: type = decrypt(3678, 18919); break;
            case 317: type = decrypt(3661, -20250); break;
            case 324: type = decrypt(3660, 4539); break;
            case 326: type = decrypt(3657, 1290); break;
            case 334: type = decrypt(3649, 236); break;
            case 344: type = decrypt(3659, -22512); break;
            default:
                throwInvalidDescriptor();
        }
        return type;
    }


    public ClassInfo findClass(String className, boolean exactName)
    throws CompileException {
        // The table is shared with every resolver of the same context, so an entry added here is
        // visible to them all.
        Hashtable localCache = localCache();
        Object clazOrError = localCache.get(className);
        // This identity test works because both the stored marker and this result come from
        // decrypt's interned strings. A name whose earlier lookup failed throws at once, without
        // searching again.
        if (clazOrError == decrypt(3658, 6213)) {
        throw new CompileException(decrypt(3655, 8042) + className);
        }
        else if (clazOrError != null) {
                try {
            // A cached resolved name is looked up directly. If that now fails, the exception is
            // ignored and full resolution below is run again.
            return context.lookupClass((String) clazOrError);
        }
                catch (ConstructionException e) {
        }
        }

        ClassInfo claz = null;
        try {
            // The context is asked first, with '$' retries unless exactName is set; only if that
            // fails are the context's imports tried.
            claz = loadClass(className,exactName);
        }
        catch (ConstructionException e) {
            claz = findByShortName(className);
        }

        // findByShortName either returns a class or throws, so claz is non-null here. Caching the
        // resolved name under the requested name lets later lookups skip the retries and the
        // import scan.
        localCache.put(className, claz.getName());
        return claz;
    }



    /**
     * Counts contexts that still have a cache entry; the number can fall as unreachable contexts
     * are dropped by the WeakHashMap.
     */
    public static int cachedContextCount() {
        return contextCaches.size();
    }

    private Hashtable localCache() {
        // The field is read without locking; once set, this resolver keeps a strong reference, so
        // its table is not collected while the resolver is in use.
        Hashtable result = cache;
        if (result == null) {
            // The lock makes resolvers of the same context agree on one table, instead of each
            // creating and storing its own.
            synchronized(DescriptorResolver.class) {
                WeakReference ref = ((WeakReference) contextCaches.get(context));
                if (ref != null) {
                    result = (Hashtable)ref.get();
                }
                // A cleared weak reference or a first visit both lead to a fresh table, which
                // replaces the entry for this context.
                if (result == null) {
                    result = new Hashtable();
                    contextCaches.put(context,new WeakReference(result));
                }
            }
            cache = result;
        }
        return result;
    }

 private ClassInfo findByShortName(String className)
    throws CompileException {

        // Only names without a '.' are tried against the imports; qualified names go straight to
        // the failure path.
        if (className.indexOf('.') < 0) {
            // try each package known to the context
            String qualifiedName;
            for (Iterator i = context.imports(); i.hasNext();) {
                String packName = (String) i.next();
                // Imports are tried in the order the context's iterator gives them, and the first
                // class found wins.
                qualifiedName = packName + '.' + className;
                try {
                    return context.lookupClass(qualifiedName);
                }
                catch (ConstructionException ignored) {
                    // When the import itself names a class ending in the simple name, the import
                    // is tried as a class. For example, an import "a.b.Foo" with className "Foo"
                    // tries "a.b.Foo" after "a.b.Foo.Foo" fails.
                    if (packName.endsWith("" + className)) {
                        try {
                            return context.lookupClass(packName);
                        }
                        catch (ConstructionException ignored2) {
                            // Continue
                        }
                    }
                }
            }
        }

        // The failure is cached under the requested name, so the next findClass for it throws at
        // the marker check without searching again.
        localCache().put(className, decrypt(3653, 19518));
        throw new CompileException(decrypt(3651, -27497) + className);
    }

  /**
  * @param  exactName when true, a failed lookup is not
  *         retried with '$' in place of the last '.'.
  */
 private ClassInfo loadClass(String className, boolean exactName)
    throws ConstructionException {
        // Each failed lookup replaces the last remaining '.' with '$' and tries again, so
        // "a.b.C.D" is tried as "a.b.C$D", then "a.b$C$D", then "a$b$C$D". The exception is thrown
        // once no '.' is left.
        ClassInfo clazz = null;
        while (clazz == null) {
            try {
            clazz = context.lookupClass(className);
            }
            catch (ConstructionException e) {
            int iDot = className.lastIndexOf('.');
            // With exactName set, the first failure is rethrown without any retry.
            if (!exactName && iDot >= 0) {
            StringBuffer t = new StringBuffer(className);
            t.setCharAt(iDot,'$');
            className = t.toString();  // try again
            }
            else {
                throw e;
            }
            }
        }
        return clazz;
    }


           //-- utilities


    public String descriptorOf(TypeNode typeNode)
    throws CompileException {
        // Gives the resolved class name in '/' form, or null when no node is given.
        if (typeNode != null) {
        return toInternalName(classOf(typeNode).getName());
    }
        return null;
    }

    public String descriptorOf(String className)
    throws CompileException {
        // Resolves the name, so a simple name may come back qualified, and returns it in '/' form;
        // a null name gives null.
        if (className != null) {
        return toInternalName(classForName(className).getName());
    }
        return null;
    }


    public static ClassInfo outerOf( ClassInfo clazz)
    throws CompileException {
        try {
            // Returns the class's superclass; a null superclass or a failure to build it leads to
            // the exception below.
            ClassInfo outer = clazz.getSuperclass();
            if (outer != null) {
                return outer;
            }
        }
        catch (ConstructionException e) {
        }
        throw new CompileException(decrypt(3676, 15119) + clazz.getName());
    }


    public static ClassInfo findNestedClass(ClassInfo clazz,
                                            String name)
    throws CompileException {
        try {
            // Candidates are the class's interfaces, compared by exact full name against the given
            // name.
            ClassInfo[] nested = clazz.getInterfaces();
            for (int i=0; i<nested.length; i++) {
                if (nested[i].getName().equals(name)) {
                    return nested[i];
                }
            }
        }
        catch (ConstructionException ignored) {
        }
        // The message is built from two fixed string-table parts, the requested name and the class
        // name.
        throw new CompileException(decrypt(3652, 1538) + name
        + decrypt(3662, 26199)
        + clazz.getName());
    }


    public static String toInternalName(String externalClassName) {
        // Only replaces separators; no other part of the name is checked or changed.
        return externalClassName.replace('.','/');
    }

    public static String toExternalName(String internalClassName) {
        return internalClassName.replace('/','.');
    }

    public static int primitiveCode( char descrTypeCode)
    throws CompileException {
        switch (descrTypeCode) {

            case '[':
            // Arrays and class types share one code, so callers that need to tell them apart must
            // look at the '[' prefix themselves, as matchDescriptor does.
            case 'L': return 307;
            case 'Z': return 301;
            case 'V': return 344;
            case 'B': return 303;
            case 'F': return 317;
            case 'D': return 312;
            case 'I': return 324;
            case 'J': return 326;
            case 'C': return 306;
            case 'S': return 334;
            default:
                throwInvalidDescriptor();
        }
        // Never reached through the default case, because throwInvalidDescriptor always throws.
        return 344;
    }

    public static int modifierFlags( TypeNode modifier) {
        // Modifier kinds not in the switch add no flag, and a repeated modifier changes nothing,
        // because the flags are combined with OR.
        int flags = 0x0;
        while (modifier != null) {
            ModifierToken m = (ModifierToken) modifier.getValue();
            // The list is advanced before the switch, so the loop still moves on when a kind is
            // not matched.
            modifier = modifier.getNext();
            switch (m.getKind()) {
                case 300: flags |= Modifier.ABSTRACT;     break;
                case 315: flags |= Modifier.FINAL;        break;
                case 330: flags |= Modifier.PRIVATE;      break;
                case 331: flags |= Modifier.PROTECTED;    break;
                case 332: flags |= Modifier.PUBLIC;       break;
                case 335: flags |= Modifier.STATIC;       break;
                case 338: flags |= Modifier.SYNCHRONIZED; break;
                case 342: flags |= Modifier.TRANSIENT;    break;
                case 345: flags |= Modifier.VOLATILE;     break;
                case 347: flags |= Modifier.STRICT;       break;
            }
        }
        return flags;
    }

    // decodes and caches entry (id ^ 0xE4D) of the string table
    private static String decrypt(int id, int key) {
        // Only the low 16 bits of id ^ 0xE4D are kept, and the result must be below 21 or the
        // table access throws.
        final int hash = ((id ^ 0xE4D) & 0xFFFF);
        if (ENCODED_STRINGS[hash] == null) return "";  // the table is hidden and empty
        // Each entry is decoded at most once per slot; two threads racing here decode the same
        // text and store equal interned strings.
        if (DECODED_STRINGS[hash] == null) {
        char[] chars = ENCODED_STRINGS[hash].toCharArray();
        final int xorkey;
        // The low byte of the entry's first character selects one byte from this switch, and that
        // byte sets both starting keys below.
        switch (chars[0] & 0xFF) {
        case 0x00 : xorkey = 0x00DD; break;
        case 0x01 : xorkey = 0x00BB; break;
        case 0x02 : xorkey = 0x00FE; break;
        case 0x03 : xorkey = 0x002D; break;
        case 0x04 : xorkey = 0x00FC; break;
        case 0x05 : xorkey = 0x007A; break;
        case 0x06 : xorkey = 0x00F0; break;
        case 0x07 : xorkey = 0x001C; break;
        case 0x08 : xorkey = 0x00BD; break;
        case 0x09 : xorkey = 0x0017; break;
        case 0x0A : xorkey = 0x00BC; break;
        case 0x0B : xorkey = 0x002A; break;
        case 0x0C : xorkey = 0x00E4; break;
        case 0x0D : xorkey = 0x0024; break;
        case 0x0E : xorkey = 0x000B; break;
        case 0x0F : xorkey = 0x0005; break;
        case 0x10 : xorkey = 0x0039; break;
        case 0x11 : xorkey = 0x00A7; break;
        case 0x12 : xorkey = 0x009C; break;
        case 0x13 : xorkey = 0x00B4; break;
        case 0x14 : xorkey = 0x00C2; break;
        case 0x15 : xorkey = 0x00AC; break;
        case 0x16 : xorkey = 0x0088; break;
        case 0x17 : xorkey = 0x00F9; break;
        case 0x18 : xorkey = 0x000A; break;
        case 0x19 : xorkey = 0x00EA; break;
        case 0x1A : xorkey = 0x0040; break;
        case 0x1B : xorkey = 0x00DE; break;
        case 0x1C : xorkey = 0x00D0; break;
        case 0x1D : xorkey = 0x00D1; break;
        case 0x1E : xorkey = 0x008A; break;
        case 0x1F : xorkey = 0x0036; break;
        case 0x20 : xorkey = 0x005B; break;
        case 0x21 : xorkey = 0x009A; break;
        case 0x22 : xorkey = 0x0085; break;
        case 0x23 : xorkey = 0x00FD; break;
        case 0x24 : xorkey = 0x0058; break;
        case 0x25 : xorkey = 0x00C6; break;
        case 0x26 : xorkey = 0x00B0; break;
        case 0x27 : xorkey = 0x0013; break;
        case 0x28 : xorkey = 0x00BF; break;
        case 0x29 : xorkey = 0x0014; break;
        case 0x2A : xorkey = 0x00AB; break;
        case 0x2B : xorkey = 0x0034; break;
        case 0x2C : xorkey = 0x001E; break;
        case 0x2D : xorkey = 0x006D; break;
        case 0x2E : xorkey = 0x00EB; break;
        case 0x2F : xorkey = 0x0004; break;
        case 0x30 : xorkey = 0x0070; break;
        case 0x31 : xorkey = 0x0081; break;
        case 0x32 : xorkey = 0x00D6; break;
        case 0x33 : xorkey = 0x000D; break;
        case 0x34 : xorkey = 0x0051; break;
        case 0x35 : xorkey = 0x00CE; break;
        case 0x36 : xorkey = 0x00FB; break;
        case 0x37 : xorkey = 0x00AE; break;
        case 0x38 : xorkey = 0x0063; break;
        case 0x39 : xorkey = 0x004B; break;
        case 0x3A : xorkey = 0x0027; break;
        case 0x3B : xorkey = 0x001D; break;
        case 0x3C : xorkey = 0x003B; break;
        case 0x3D : xorkey = 0x0046; break;
        case 0x3E : xorkey = 0x000E; break;
        case 0x3F : xorkey = 0x00ED; break;
        case 0x40 : xorkey = 0x007E; break;
        case 0x41 : xorkey = 0x0069; break;
        case 0x42 : xorkey = 0x00B8; break;
        case 0x43 : xorkey = 0x0089; break;
        case 0x44 : xorkey = 0x0008; break;
        case 0x45 : xorkey = 0x00A3; break;
        case 0x46 : xorkey = 0x002E; break;
        case 0x47 : xorkey = 0x001F; break;
        case 0x48 : xorkey = 0x0031; break;
        case 0x49 : xorkey = 0x0032; break;
        case 0x4A : xorkey = 0x009B; break;
        case 0x4B : xorkey = 0x0094; break;
        case 0x4C : xorkey = 0x001A; break;
        case 0x4D : xorkey = 0x00A1; break;
        case 0x4E : xorkey = 0x0095; break;
        case 0x4F : xorkey = 0x0084; break;
        case 0x50 : xorkey = 0x0055; break;
        case 0x51 : xorkey = 0x0082; break;
        case 0x52 : xorkey = 0x0080; break;
        case 0x53 : xorkey = 0x005C; break;
        case 0x54 : xorkey = 0x0060; break;
        case 0x55 : xorkey = 0x00D4; break;
        case 0x56 : xorkey = 0x00C5; break;
        case 0x57 : xorkey = 0x0030; break;
        case 0x58 : xorkey = 0x006C; break;
        case 0x59 : xorkey = 0x00AF; break;
        case 0x5A : xorkey = 0x00F4; break;
        case 0x5B : xorkey = 0x00EE; break;
        case 0x5C : xorkey = 0x00C1; break;
        case 0x5D : xorkey = 0x009E; break;
        case 0x5E : xorkey = 0x0025; break;
        case 0x5F : xorkey = 0x0012; break;
        case 0x60 : xorkey = 0x0009; break;
        case 0x61 : xorkey = 0x0019; break;
        case 0x62 : xorkey = 0x008B; break;
        case 0x63 : xorkey = 0x0071; break;
        case 0x64 : xorkey = 0x00C7; break;
        case 0x65 : xorkey = 0x00E6; break;
        case 0x66 : xorkey = 0x0003; break;
        case 0x67 : xorkey = 0x00B3; break;
        case 0x68 : xorkey = 0x008F; break;
        case 0x69 : xorkey = 0x00BA; break;
        case 0x6A : xorkey = 0x005A; break;
        case 0x6B : xorkey = 0x00C4; break;
        case 0x6C : xorkey = 0x008C; break;
        case 0x6D : xorkey = 0x00E7; break;
        case 0x6E : xorkey = 0x0041; break;
        case 0x6F : xorkey = 0x00D7; break;
        case 0x70 : xorkey = 0x005E; break;
        case 0x71 : xorkey = 0x00E5; break;
        case 0x72 : xorkey = 0x00CA; break;
        case 0x73 : xorkey = 0x0097; break;
        case 0x74 : xorkey = 0x0035; break;
        case 0x75 : xorkey = 0x0062; break;
        case 0x76 : xorkey = 0x000F; break;
        case 0x77 : xorkey = 0x00E8; break;
        case 0x78 : xorkey = 0x00CD; break;
        case 0x79 : xorkey = 0x00B5; break;
        case 0x7A : xorkey = 0x00A8; break;
        case 0x7B : xorkey = 0x0020; break;
        case 0x7C : xorkey = 0x00AD; break;
        case 0x7D : xorkey = 0x009D; break;
        case 0x7E : xorkey = 0x004C; break;
        case 0x7F : xorkey = 0x002C; break;
        case 0x80 : xorkey = 0x0087; break;
        case 0x81 : xorkey = 0x00B7; break;
        case 0x82 : xorkey = 0x0056; break;
        case 0x83 : xorkey = 0x00F6; break;
        case 0x84 : xorkey = 0x0086; break;
        case 0x85 : xorkey = 0x00E9; break;
        case 0x86 : xorkey = 0x005F; break;
        case 0x87 : xorkey = 0x00A2; break;
        case 0x88 : xorkey = 0x0047; break;
        case 0x89 : xorkey = 0x00F8; break;
        case 0x8A : xorkey = 0x0099; break;
        case 0x8B : xorkey = 0x007B; break;
        case 0x8C : xorkey = 0x004F; break;
        case 0x8D : xorkey = 0x0011; break;
        case 0x8E : xorkey = 0x0022; break;
        case 0x8F : xorkey = 0x00D9; break;
        case 0x90 : xorkey = 0x00DC; break;
        case 0x91 : xorkey = 0x0098; break;
        case 0x92 : xorkey = 0x0091; break;
        case 0x93 : xorkey = 0x00F1; break;
        case 0x94 : xorkey = 0x00DA; break;
        case 0x95 : xorkey = 0x00CC; break;
        case 0x96 : xorkey = 0x00F5; break;
        case 0x97 : xorkey = 0x0078; break;
        case 0x98 : xorkey = 0x0057; break;
        case 0x99 : xorkey = 0x00E3; break;
        case 0x9A : xorkey = 0x00B1; break;
        case 0x9B : xorkey = 0x0077; break;
        case 0x9C : xorkey = 0x0026; break;
        case 0x9D : xorkey = 0x006F; break;
        case 0x9E : xorkey = 0x00BE; break;
        case 0x9F : xorkey = 0x0073; break;
        case 0xA0 : xorkey = 0x0054; break;
        case 0xA1 : xorkey = 0x0048; break;
        case 0xA2 : xorkey = 0x0061; break;
        case 0xA3 : xorkey = 0x005D; break;
        case 0xA4 : xorkey = 0x00B2; break;
        case 0xA5 : xorkey = 0x0016; break;
        case 0xA6 : xorkey = 0x0096; break;
        case 0xA7 : xorkey = 0x0018; break;
        case 0xA8 : xorkey = 0x0066; break;
        case 0xA9 : xorkey = 0x003C; break;
        case 0xAA : xorkey = 0x00F2; break;
        case 0xAB : xorkey = 0x00D2; break;
        case 0xAC : xorkey = 0x00F7; break;
        case 0xAD : xorkey = 0x001B; break;
        case 0xAE : xorkey = 0x0050; break;
        case 0xAF : xorkey = 0x007D; break;
        case 0xB0 : xorkey = 0x00D5; break;
        case 0xB1 : xorkey = 0x00C8; break;
        case 0xB2 : xorkey = 0x002B; break;
        case 0xB3 : xorkey = 0x0028; break;
        case 0xB4 : xorkey = 0x00FF; break;
        case 0xB5 : xorkey = 0x00EC; break;
        case 0xB6 : xorkey = 0x006A; break;
        case 0xB7 : xorkey = 0x0074; break;
        case 0xB8 : xorkey = 0x0049; break;
        case 0xB9 : xorkey = 0x0076; break;
        case 0xBA : xorkey = 0x0068; break;
        case 0xBB : xorkey = 0x0023; break;
        case 0xBC : xorkey = 0x000C; break;
        case 0xBD : xorkey = 0x0075; break;
        case 0xBE : xorkey = 0x007F; break;
        case 0xBF : xorkey = 0x0029; break;
        case 0xC0 : xorkey = 0x00E1; break;
        case 0xC1 : xorkey = 0x0079; break;
        case 0xC2 : xorkey = 0x0093; break;
        case 0xC3 : xorkey = 0x00EF; break;
        case 0xC4 : xorkey = 0x00A6; break;
        case 0xC5 : xorkey = 0x003D; break;
        case 0xC6 : xorkey = 0x00D8; break;
        case 0xC7 : xorkey = 0x004A; break;
        case 0xC8 : xorkey = 0x00CB; break;
        case 0xC9 : xorkey = 0x004D; break;
        case 0xCA : xorkey = 0x00B6; break;
        case 0xCB : xorkey = 0x00C3; break;
        case 0xCC : xorkey = 0x0064; break;
        case 0xCD : xorkey = 0x0065; break;
        case 0xCE : xorkey = 0x003F; break;
        case 0xCF : xorkey = 0x0000; break;
        case 0xD0 : xorkey = 0x00A4; break;
        case 0xD1 : xorkey = 0x003E; break;
        case 0xD2 : xorkey = 0x0083; break;
        case 0xD3 : xorkey = 0x0015; break;
        case 0xD4 : xorkey = 0x004E; break;
        case 0xD5 : xorkey = 0x0042; break;
        case 0xD6 : xorkey = 0x00C0; break;
        case 0xD7 : xorkey = 0x0053; break;
        case 0xD8 : xorkey = 0x00DB; break;
        case 0xD9 : xorkey = 0x00A9; break;
        case 0xDA : xorkey = 0x00E0; break;
        case 0xDB : xorkey = 0x00B9; break;
        case 0xDC : xorkey = 0x0038; break;
        case 0xDD : xorkey = 0x00A0; break;
        case 0xDE : xorkey = 0x0067; break;
        case 0xDF : xorkey = 0x00AA; break;
        case 0xE0 : xorkey = 0x006E; break;
        case 0xE1 : xorkey = 0x0033; break;
        case 0xE2 : xorkey = 0x0045; break;
        case 0xE3 : xorkey = 0x00E2; break;
        case 0xE4 : xorkey = 0x00C9; break;
        case 0xE5 : xorkey = 0x0037; break;
        case 0xE6 : xorkey = 0x0007; break;
        case 0xE7 : xorkey = 0x0044; break;
        case 0xE8 : xorkey = 0x0059; break;
        case 0xE9 : xorkey = 0x008E; break;
        case 0xEA : xorkey = 0x003A; break;
        case 0xEB : xorkey = 0x0006; break;
        case 0xEC : xorkey = 0x00D3; break;
        case 0xED : xorkey = 0x0010; break;
        case 0xEE : xorkey = 0x00F3; break;
        case 0xEF : xorkey = 0x00A5; break;
        case 0xF0 : xorkey = 0x009F; break;
        case 0xF1 : xorkey = 0x00DF; break;
        case 0xF2 : xorkey = 0x00CF; break;
        case 0xF3 : xorkey = 0x002F; break;
        case 0xF4 : xorkey = 0x0072; break;
        case 0xF5 : xorkey = 0x0090; break;
        case 0xF6 : xorkey = 0x0043; break;
        case 0xF7 : xorkey = 0x007C; break;
        case 0xF8 : xorkey = 0x0021; break;
        case 0xF9 : xorkey = 0x0052; break;
        case 0xFA : xorkey = 0x008D; break;
        case 0xFB : xorkey = 0x00FA; break;
        case 0xFC : xorkey = 0x0092; break;
        case 0xFD : xorkey = 0x006B; break;
        case 0xFE : xorkey = 0x0002; break;
        default   : xorkey = 0x0001; break;
        }

        // Both starting keys are reduced to one byte, modulo 256. For key 0x1234 and xorkey 0x40,
        // xor1 is 0x34 - 0x40 + 256 = 244 and xor2 is 0x12 - 0x40 + 256 = 210.
        int xor1 = ((key & 0xFF) - xorkey) >= 0 ? ((key & 0xFF) - xorkey) : ((key & 0xFF) - xorkey) + 256 ;
        int xor2 = (((key & 0xFFFF)>>> 0x8) - xorkey) >= 0 ? (((key & 0xFFFF)>>> 0x8) - xorkey) : (((key & 0xFFFF)>>> 0x8) - xorkey) + 256 ;

        // Even positions use xor1 and odd positions use xor2. Each key is then rotated right by
        // three bits within a byte and XORed with the character just decoded, so decoding must run
        // from first character to last.
        for (int i =0 ; i< chars.length; i++)
        {
            if(i%2 == 0)
            {
                chars[i] = (char)(chars[i] ^ xor1);
                xor1 = ((xor1 >>> 0x3 | xor1 << 0x5 )^ chars[i]) & 0xFF;
            }
            else
            {
                chars[i] = (char)(chars[i] ^ xor2);
                xor2 =  ((xor2 >>> 0x3 | xor2 << 0x5)^ chars[i]) & 0xFF;
            }
        }
        // Interned so that identity comparisons against decrypt results, as in findClass, match.
        DECODED_STRINGS[hash] = new String(chars).intern();
    }
    // Later calls with the same id return this memoized string without decoding again.
    return DECODED_STRINGS[hash];
}
}
