/*
 * Routes each visited node to one of two abstract handlers: a node whose getType() is null goes to
 * handleNode, any other goes to handleTyped. The constructor calls onInitialize, so subclass setup
 * runs during super-construction, before the subclass's own field initializers.
 */
package BriteTix;

public abstract class AbstractVisitor<R, P> implements Visitor<R, P>
{
    protected AbstractVisitor(final P p) {
        this.initialize(p);
    }
    
    private R visitTypedInput(final TypedNode<P> querySyntaxNode, final P p) throws Exception {
        return this.handleTyped(querySyntaxNode, p);
    }
    
    private R dispatchNode(final Node<P> node, final P p) throws Exception {
        return this.handleNode(node, p);
    }
    
    protected abstract R handleTyped(final TypedNode<P> node, final P p) throws Exception;
    
    protected abstract R handleNode(final Node<P> node, final P p) throws Exception;
    
    @Override
    public R visit(final TypedNode<P> querySyntaxNode, final P p) throws Exception {
        if (querySyntaxNode.getType() == null) {
            // The cast throws ClassCastException when a node with a null type is not also a Node.
            return this.dispatchNode((Node<P>) querySyntaxNode, p);
        }
        if (querySyntaxNode instanceof TypedNode) {
            return this.visitTypedInput(querySyntaxNode, p);
        }
        return null;
    }
    
    private void initialize(final P p) {
        this.onInitialize(p);
    }
    
    protected abstract void onInitialize(final P p);
}
