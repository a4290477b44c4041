package BriteTix;

/** A literal of the statement: numbers and texts as written, dates and times as DateTime, NULL as null. */
public class LiteralExpression extends ComparisonExpression {
    /** The condition of the ELSE branch of a CASE: always true. */
    public static final LiteralExpression ELSE_CONDITION = new LiteralExpression(new ResolvedValue(ValueType.BOOLEAN, Boolean.TRUE));

    private final ResolvedValue value;

    public LiteralExpression(ResolvedValue value) {
        this.value = value;
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        Object v = value.getValue();
        if (v == null || value.getType() == ValueType.NULL) {
            return null;
        }
        switch (value.getType()) {
            case BOOLEAN:
                return v instanceof Boolean ? v : (Object) value.asBoolean(false);
            case DATETIME:
                return v instanceof DateTime ? v : ValueConverter.convert(v, value.getTypeCode(), null, null);
            default:
                return v;
        }
    }
}
