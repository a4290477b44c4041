package BriteTix;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The parameter metadata of a prepared statement: each "?" typed from the column it is compared with or assigned to. */
class StatementParameterMetaData extends AbstractParameterMetaData implements ParameterMetaData {
    StatementParameterMetaData(List<SqlNameValuePair> parms, FieldMap columns) {
        super(parms, columns);
    }

    /** Parses the statement and types its markers from the columns of the table it reads. */
    static ParameterMetaData of(ConnectionSettings settings, String sql) throws SQLException {
        try {
            ParsedQuery query = SqlParser.parse(sql);
            ChildNode statement = query.getSource();
            Map<ValueExpression, String> columnOf = new IdentityHashMap<>();
            collect(statement.getWhere(), columnOf);
            if (statement.getFields() != null) {
                for (FilterField field : statement.getFields()) {
                    if (field instanceof ColumnExpression) {
                        note(((ColumnExpression) field).getAssignedValue(), field.getName(), columnOf);
                    }
                }
            }
            List<SqlNameValuePair> parms = new ArrayList<>();
            for (ValueExpression marker : query.getParameters()) {
                parms.add(new SqlNameValuePair(columnOf.get(marker), marker));
            }
            String table = statement.getTableName();
            FieldMap columns = table == null ? null : CriteriaHelper.loadColumns(new Connection(settings, query), table);
            return new ParameterMetaDataProxy(new StatementParameterMetaData(parms, columns));
        } catch (DataException e) {
            throw e.toSqlException();
        }
    }

    /** Notes the column each marker of the condition is compared with ("COL = ?", "? < COL", "COL IN (?, ?)"). */
    private static void collect(Criteria condition, Map<ValueExpression, String> columnOf) {
        if (condition instanceof AndOrExpression) {
            collect(((AndOrExpression) condition).getLeft(), columnOf);
            collect(((AndOrExpression) condition).getRight(), columnOf);
        } else if (condition instanceof NotExpression) {
            collect(((NotExpression) condition).getCondition(), columnOf);
        } else if (condition instanceof ComparisonCriteria) {
            Criteria left = ((ComparisonCriteria) condition).getLeft();
            Criteria right = ((ComparisonCriteria) condition).getRight();
            if (left instanceof ColumnExpression) {
                note(right, ((ColumnExpression) left).getName(), columnOf);
            } else if (right instanceof ColumnExpression) {
                note(left, ((ColumnExpression) right).getName(), columnOf);
            }
        }
    }

    private static void note(Criteria value, String column, Map<ValueExpression, String> columnOf) {
        if (value instanceof ValueExpression) {
            columnOf.put((ValueExpression) value, column);
        } else if (value instanceof ListExpression) {
            for (Criteria item : ((ListExpression) value).getItems()) {
                note(item, column, columnOf);
            }
        }
    }
}
