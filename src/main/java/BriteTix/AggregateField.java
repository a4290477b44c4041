package BriteTix;

/**
 * A call of an aggregate function: COUNT, COUNT_BIG, SUM, AVG, MIN or MAX.
 */
public class AggregateField extends FilterGroup
{
    public AggregateField(String name, SortCollection<Criteria> operands)
    {
        super(name, operands);
    }
}
