package BriteTix;

/** Visits a query-tree node with a parameter and gives a result. */
public interface Visitor<R, P> {
    R visit(TypedNode<P> node, P parameter) throws Exception;
}
