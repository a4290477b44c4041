package BriteTix;

/**
 * A constant in a select list, as in "SELECT 'x' AS KIND FROM VENDOR": it is not asked of the
 * service and takes its value from the statement (a literal or a parameter).
 */
public class ExcludedField extends FilterField implements LiteralField
{
    private final ValueExpression value;

    public ExcludedField(ValueExpression value, String alias)
    {
        super(value.toString(), alias);
        this.value = value;
    }

    @Override
    public ResolvedValue getValue()
    {
        return value.getValue();
    }

    @Override
    public String toString()
    {
        return value.toString();
    }
}
