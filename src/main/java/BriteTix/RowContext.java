package BriteTix;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

/**
 * One row of a table as the local evaluation sees it: the row's text values typed by the table's columns, and for
 * an aggregate query the rows of its group.
 */
public class RowContext implements DataNode {
    /** A row's context is whole. */
    @Override
    public boolean isComplete() {
        return true;
    }

    private final Session session;
    private final EvalContext eval;
    private final ResultSink table;
    private final FieldMap columns;
    private final Row row;
    private List<RowContext> group;

    public RowContext(Session session, EvalContext eval, ResultSink table, FieldMap columns, Row row) {
        this.session = session;
        this.eval = eval;
        this.table = table;
        this.columns = columns;
        this.row = row;
    }

    public Session getSession() {
        return session;
    }

    public EvalContext getEvalContext() {
        return eval;
    }

    public Row getRow() {
        return row;
    }

    public FieldMap getColumns() {
        return columns;
    }

    /** The rows of this row's group (the whole result without GROUP BY), or null outside an aggregate query. */
    public List<RowContext> getGroup() {
        return group;
    }

    public void setGroup(List<RowContext> group) {
        this.group = group;
    }

    /** The typed value of a column of the table; an unknown column is an error. */
    public Object getValue(String name) throws DataException {
        ColumnDef column = columns.getColumn(name);
        return typed(row.get(column.getName()), column.getSqlType());
    }

    /** The typed value of a column of the given table (null: of the row's table); this row has one table. */
    public Object getValue(ResultSink table, String name) throws DataException {
        return getValue(name);
    }

    /** A context for a group whose first row this is. */
    public RowContext forGroup() {
        return new RowContext(session, eval, table, columns, row);
    }

    /** The value of a field this row gives (a column of its table), else null. */
    public Object findValue(FilterField field) throws DataException {
        if (!(field instanceof ColumnExpression) || columns.find(field.getColumnName()) == null
            || (field.getTable() != null && table != null && field.getTable() != table)) {
            return null;
        }
        return getValue(field.getColumnName());
    }

    /** The service's text of a value as the Java value of its SQL type; an empty text is NULL. */
    static Object typed(String text, int sqlType) throws DataException {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                    return ValueConverter.toNumber(new BigDecimal(text.trim()), 0);
                case Types.DECIMAL: case Types.NUMERIC:
                    return new BigDecimal(text.trim());
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                    return Double.valueOf(text.trim());
                case Types.BIT: case Types.BOOLEAN:
                    return StringUtil.toBoolean(text, false);
                case Types.DATE: case Types.TIMESTAMP:
                    return DateTime.parse(text);
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
