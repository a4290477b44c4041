package BriteTix;

import java.util.List;

/** CAST(value AS type): the type name as a text argument, converted by ValueConverter. */
public class CastExpression extends FunctionExpression {
    public CastExpression(FilterGroup function, List<?> arguments) {
        super(function, "CAST", arguments);
    }

    @Override
    public int getSqlType() {
        return CriteriaHelper.toSqlType(typeName());
    }

    private String typeName() {
        String type = function.getOperands().size() > 1 ? function.getOperands().get(1).getValue().asString("") : "";
        int paren = type.indexOf('(');
        return (paren < 0 ? type : type.substring(0, paren)).trim().toUpperCase();
    }

    @Override
    protected Object compute(RowContext ctx, Object[] values) throws Exception {
        return ValueConverter.convert(values[0], getSqlType(), null, null);
    }
}
