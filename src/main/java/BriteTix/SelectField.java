package BriteTix;

/**
 * An item of a select list as the pushdown checks see it; see {@link FilterField}.
 */
public interface SelectField
{
    String getName();

    String getTableName();
}
