package BriteTix;

/** The columns the planner checks a statement against, and the key comparison of a statement. */
public class FieldMapHelper {
    public static FieldMap load(ConnectionSettings connection, String objectName) throws DataException {
        return CriteriaHelper.loadColumns(new Connection(connection, null), objectName);
    }

    /** Reads "column op literal" into its column and its value; false for any other comparison or an unknown column. */
    public static boolean extractKeyValues(ComparisonCriteria comparison, ParsedValue column, ParsedValue value, FieldMap columns,
                                           Operator operator, String attribute) {
        if (comparison.getOperator() != operator || !(comparison.getLeft() instanceof ColumnExpression)
            || !(comparison.getRight() instanceof ValueExpression)) {
            return false;
        }
        CriteriaHelper.parseColumn((ColumnExpression) comparison.getLeft(), column, columns, attribute);
        CriteriaHelper.parseValue((ValueExpression) comparison.getRight(), value);
        return column.getColumn() != null;
    }
}
