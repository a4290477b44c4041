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
        // CASE and CAST as the SQL they were parsed from (an UPDATE's SET values are run again as a SELECT's)
        if (getName().equals("CASE"))
        {
            StringBuilder sb = new StringBuilder("CASE");
            if (operands.get(0) != null)
            {
                sb.append(' ').append(operands.get(0));
            }
            for (int i = 1; i + 1 < operands.size(); i += 2)
            {
                sb.append(" WHEN ").append(operands.get(i)).append(" THEN ").append(operands.get(i + 1));
            }
            if (operands.size() % 2 == 0)
            {
                sb.append(" ELSE ").append(operands.get(operands.size() - 1));
            }
            return sb.append(" END").toString();
        }
        if (getName().equals("CAST"))
        {
            return "CAST(" + operands.get(0) + " AS " + operands.get(1).getValue().getValue() + ")";
        }
        String args = operands.toString();
        return getName() + "(" + args.substring(1, args.length() - 1) + ")";
    }
}
