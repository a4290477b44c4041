package BriteTix;

import java.util.List;

/**
 * A reference of the evaluation-side operand model: a term of a statement (an Operand) bound to a column of a row,
 * with its value for the row.
 */
public interface Reference extends Operand, Value {
    Reference copy() throws Exception;
    Reference copyAt(int position, ExprPosition subQuery) throws Exception;
    boolean isSameOwner(Object dObject);
    boolean containsOwner(List<Object> iObjects);
    boolean isValueExpression();
    Criteria getOwner();
    void setHandleObject(Operand handleObject);
    void setTable(ResultSink eObj);
    String getName();
    ResultSink getTable();
    String getAlias();
    String getDisplayName();
    boolean isAggregate();
    boolean isWindowFunction();
    boolean hasSubQuery();
    boolean hasHandle();
    boolean isDistinct();
    boolean hasParameters();
    boolean isWildcard();
    boolean isLiteral();
    void accept(ExprVisitor visitor);
    boolean isFunction();
    Operand getHandleObject();
    Object getObject();
    void setParameter(Object params);
    void setObject(Object value);
    void prepare(QueryContext ctx) throws Exception;
    Value evaluate(RowSource row) throws Exception;
    Value getTupleValue(RowSource row) throws Exception;
    int compareTo(Value rhs, QueryContext ctx);
    void setColumnIndex(int columnIndex);
    int getColumnIndex();
    void setTupleIndex(int tupleIndex);
    int getTupleIndex();
    void setLevel(int level);
    int getLevel();
    boolean isNull();
    int getDataType();
    int getPrecision();
    void remap(Index a, Index t);
    List<Index> getIndexes();
    boolean isEquivalent(Operand vh, QueryContext ctx) throws Exception;
    Value getDefault();
    String getSignature();
    Criteria getHandle();
    Operand[] getOperands();
    FieldInfo getFieldInfo(int index, int colNum);
    void bindColumn(int columnIndex, ColumnDef colDef);
    boolean isConstant();
    void setConstant(boolean constant);
    boolean isCorrelated();
    int getPosition();
    ExprPosition getSubQuery();

    void copyFrom(Reference other) throws Exception;
    void resolve() throws Exception;
    StringBuilder appendPath(StringBuilder buffer) throws Exception;

    /** The field of the reference (its owner). */
    default Criteria getField() {
        return getOwner();
    }

    /** The parent of the field (the criteria the reference is a handle of). */
    default Criteria getParent() {
        return getHandle();
    }

    /** The query plan that uses the reference (its operand). */
    default QueryPlan getQuery() {
        return (QueryPlan) getHandleObject();
    }
}
