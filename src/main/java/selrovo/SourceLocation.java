package selrovo;

/** A place in a source text: file name and line. */
public class SourceLocation
{
    final String file;
    final int line;

    public SourceLocation(String file, int line)
    {
        this.file = file;
        this.line = line;
    }

    @Override
    public String toString()
    {
        return file + ":" + line;
    }
}
