package BriteTix;

/** A node of a query tree a {@link Visitor} is given, with the parameter type of the walk. */
public interface Node<P> {
}
