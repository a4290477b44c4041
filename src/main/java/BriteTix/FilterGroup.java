package BriteTix;

/**
 * A function call, for example "UPPER(NAME)"; the name is upper case and the operands are the
 * arguments in order.
 */
public class FilterGroup extends FilterField
{
    private final SortCollection<Criteria> operands;

    public FilterGroup(String name, SortCollection<Criteria> operands)
    {
        super(name.toUpperCase(), null);
        this.operands = operands;
        for (Criteria operand : operands)
        {
            if (operand instanceof FilterField)
            {
                ((FilterField)operand).setParent(this);
            }
        }
    }

    public SortCollection<Criteria> getOperands()
    {
        return operands;
    }

    public SortCollection<Criteria> getArguments()
    {
        return operands;
    }

    public SortCollection<Criteria> getSortCollection()
    {
        return operands;
    }

    public SortCollection<Criteria> getChildren()
    {
        return operands;
    }

    /** The filter key: the name, "L_<KEYWORD>" for a date literal. */
    public String getKey()
    {
        return getName();
    }

    @Override
    public String toString()
    {
        String args = operands.toString();
        return getName() + "(" + args.substring(1, args.length() - 1) + ")";
    }
}
