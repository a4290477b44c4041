package BriteTix;

/** Receives the statements of a query tree one by one ({@link ChildNode#accept}). */
public interface NodeVisitor {
    void visit(ChildNode node) throws Exception;
}
