package BriteTix;

/** A query-tree node that says what kind of statement it is (null: untyped). */
public interface TypedNode<P> extends Node<P> {
    Object getType();
}
