/*
 * Wraps an Error with a context string; the wrapped error supplies message and cause.
 */
package selrovo;

public class ContextError
    extends Error
{
    private String context;

    public ContextError(String context,
                        Error e) {
        super(e.toString(), e);
        this.context = context;
    }

    public String getContext() {
        return context;
    }
}
