package BriteTix;

/** A sub-select used as a value (StatementKey). */
public interface SubqueryExpression {
    ChildNode getQuery();
}
