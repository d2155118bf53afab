package selrovo;

// TODO frames helper
public class MergeableValue
    extends TypeValue
{
    MergeableValue(TypeValue initial)
    {
        super(null);
    }

    public void merge(TypeValue incoming)
        throws AnalysisException
    {
        throw new AnalysisException("todo");
    }
}
