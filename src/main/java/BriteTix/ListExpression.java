package BriteTix;

/**
 * A parenthesised list of values, as in "IN ('a', 'b')".
 */
public class ListExpression extends Criteria
{
    private final Criteria[] items;

    public ListExpression(Criteria[] items)
    {
        this.items = items;
    }

    public Criteria[] getItems()
    {
        return items;
    }

    public Criteria[] getValues()
    {
        return items;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < items.length; i++)
        {
            sb.append(i > 0 ? ", " : "").append(items[i]);
        }
        return sb.append(")").toString();
    }
}
