package selrovo;

import java.util.HashMap;

/** Class names (internal form) replaced in the call that an implemented method makes. */
public class TypeMap
    extends HashMap<String, String>
{
}
