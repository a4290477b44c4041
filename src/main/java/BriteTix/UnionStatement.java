package BriteTix;

/** SELECT ... UNION SELECT ...: the analysis leaves a union to the driver. */
public class UnionStatement extends ChildNode
{
    public UnionStatement()
    {
        super(null);
        setType(StatementType.SELECT);
    }
}
