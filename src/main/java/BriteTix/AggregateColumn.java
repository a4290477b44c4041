package BriteTix;

/** An aggregate of a REST query's select list: its column name and the field the service answers it in ("count:key"). */
public class AggregateColumn extends ColumnExpression
{
    private final String path;

    public AggregateColumn(String name, String path)
    {
        super(name);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public String getFieldName()
    {
        return path;
    }
}
