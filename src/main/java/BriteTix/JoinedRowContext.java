package BriteTix;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of joined tables: the row of each table (none for the missing side of a LEFT JOIN), each column read from
 * the table it names, a column named without a table from the first table that has it.
 */
public class JoinedRowContext extends RowContext {
    private final Map<ResultSink, RowContext> parts;

    public JoinedRowContext(Session session, EvalContext eval, FieldMap columns, Row row, Map<ResultSink, RowContext> parts) {
        super(session, eval, null, columns, row);
        this.parts = parts;
    }

    /** This row with one more table's row (null: none matched). */
    JoinedRowContext with(ResultSink table, RowContext part, FieldMap columns) {
        Map<ResultSink, RowContext> more = new LinkedHashMap<>(parts);
        more.put(table, part);
        Row row = new Row();
        for (RowContext p : more.values()) {
            if (p != null) {
                for (String name : p.getRow().getNames()) {
                    if (row.get(name) == null) {
                        row.set(name, p.getRow().get(name));
                    }
                }
            }
        }
        return new JoinedRowContext(getSession(), getEvalContext(), columns, row, more);
    }

    @Override
    public Object getValue(ResultSink table, String name) throws DataException {
        if (table != null && parts.containsKey(table)) {
            RowContext part = parts.get(table);
            return part == null ? null : part.getValue(name);
        }
        return getValue(name);
    }

    @Override
    public Object getValue(String name) throws DataException {
        for (Map.Entry<ResultSink, RowContext> part : parts.entrySet()) {
            if (part.getValue() != null && part.getValue().getColumns().find(name) != null) {
                return part.getValue().getValue(name);
            }
        }
        return super.getValue(name);
    }

    @Override
    public Object findValue(FilterField field) throws DataException {
        return field instanceof ColumnExpression ? getValue(field.getTable(), field.getColumnName()) : null;
    }

    @Override
    public RowContext forGroup() {
        return new JoinedRowContext(getSession(), getEvalContext(), getColumns(), getRow(), parts);
    }
}
