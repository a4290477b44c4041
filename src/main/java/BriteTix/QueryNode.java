package BriteTix;

/** A query as the result builders and visitors take it: the statement model it carries. */
public interface QueryNode {
    SourceTable getModel();
}
