package selrovo;

import java.util.HashMap;

/** Options of copying a method: the class names (internal form) to replace in the copy. */
public class Options
    extends HashMap<String, String>
{
}
