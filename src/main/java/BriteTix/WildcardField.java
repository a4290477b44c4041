package BriteTix;

/**
 * "*" in a select list or in COUNT(*).
 */
public class WildcardField extends FilterField
{
    public WildcardField()
    {
        super("*", null);
    }

    @Override
    public String toString()
    {
        return "*";
    }
}
