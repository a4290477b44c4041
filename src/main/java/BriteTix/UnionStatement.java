package BriteTix;

import java.util.List;

/** SELECT ... UNION [ALL] SELECT ...: the analysis leaves a union to the driver, which runs each SELECT. */
public class UnionStatement extends CompositeBlock
{
    public UnionStatement()
    {
        setType(StatementType.SELECT);
    }

    /** The SELECTs, in order; the union is distinct (isDistinct) when one UNION is written without ALL. */
    public List<ChildNode> getParts()
    {
        return getChildren();
    }
}
