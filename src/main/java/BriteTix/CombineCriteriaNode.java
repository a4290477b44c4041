/*
 * Plugs criteria combining into node traversal: a visit builds a CombineCriteriaVisitor over the
 * node's context and the given criteria, then hands it the stored exceptions and the parent
 * visitor, while canCombine defers to the inherited isCombinable check.
 */
package BriteTix;

import java.util.List;

/**
 * The node used to support combining the criteria within the projection
 */
final class CombineCriteriaNode extends CriteriaNode 
{
    public CombineCriteriaNode(ModelContext pModelContext,
            List<Exception> pIgnoredExceptions)
    {
        super(NodeType.CombineCriteria, pModelContext, pIgnoredExceptions);
    }
    
    @Override
    public void visit(ParentNode pCriteria, NodeVisitor pParentVisitor)
    {
        CombineCriteriaVisitor iCombineVisitor = new CombineCriteriaVisitor(
                null, context, pCriteria);
        iCombineVisitor.combine(pCriteria, exceptions, pParentVisitor);
    }
    
    @Override
    protected boolean canCombine(ParentNode pCriteria)
    {
        return isCombinable(pCriteria);
    }
}
