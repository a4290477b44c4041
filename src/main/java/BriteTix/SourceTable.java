package BriteTix;

import java.util.ArrayList;

/**
 * A statement as the query model; see {@link ParsedQuery}.
 */
public class SourceTable extends ParsedQuery
{
    public SourceTable(ChildNode statement)
    {
        super(statement, new ArrayList<ValueExpression>());
    }
}
