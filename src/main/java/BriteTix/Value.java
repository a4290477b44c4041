package BriteTix;

/** A value of the operand model (a TypedValue, or a reference's value for the row); an object's value is its children. */
interface Value {
    Object getObject();

    void setObject(Object value);

    boolean isNull();

    /** The java.sql.Types code of the value. */
    int getDataType();

    /** The precision of the value, -99 when it has none. */
    int getPrecision();

    int compareTo(Value other, QueryContext ctx);

    default Object getChildren() {
        return getObject();
    }
}
