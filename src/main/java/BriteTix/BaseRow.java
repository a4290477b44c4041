package BriteTix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A row of values (RowFields), named, from a statement; it may stand for a source row that keeps its type. */
class BaseRow implements RowField, Iterable<RowField> {
    private final String name;
    private final LinkedQuery linkedQuery;
    private final List<RowField> fields = new ArrayList<>();
    private BaseRow sourceRow;
    private int rowType;

    BaseRow(String name, LinkedQuery linkedQuery) {
        this.name = name;
        this.linkedQuery = linkedQuery;
    }

    /** Adds a value (or a row) as the next field. */
    public void add(Object value) {
        fields.add(value instanceof RowField ? (RowField) value : new Cell(value));
    }

    public BaseRow getSourceRow() {
        return sourceRow;
    }

    public void setSourceRow(BaseRow sourceRow) {
        this.sourceRow = sourceRow;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    @Override
    public Iterator<RowField> iterator() {
        return fields.iterator();
    }

    /** The values of the fields. */
    @Override
    public Object getValue() {
        List<Object> values = new ArrayList<>();
        for (RowField field : fields) {
            values.add(field.getValue());
        }
        return values;
    }

    /** Field by field; a shorter row orders first when the other's fields are equal. */
    @Override
    public int compare(RowField other, QueryContext context) {
        if (!(other instanceof BaseRow)) {
            return 1;
        }
        List<RowField> others = ((BaseRow) other).fields;
        for (int i = 0; i < fields.size() && i < others.size(); i++) {
            int c = fields.get(i).compare(others.get(i), context);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(fields.size(), others.size());
    }

    @Override
    public int hashCode() {
        return getValue().hashCode();
    }

    @Override
    public String toString() {
        return name + getValue();
    }

    /** One value of a row. */
    private static final class Cell implements RowField {
        private final Object value;

        Cell(Object value) {
            this.value = value;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public int compare(RowField other, QueryContext context) {
            Object b = other.getValue();
            if (value == null || b == null) {
                return value == null ? (b == null ? 0 : -1) : 1;
            }
            if (value instanceof String && b instanceof String) {
                return context.isCaseInsensitive() ? ((String) value).compareToIgnoreCase((String) b) : ((String) value).compareTo((String) b);
            }
            try {
                return ComparisonExpression.compare(value, b, null);
            } catch (DataException e) {
                return String.valueOf(value).compareTo(String.valueOf(b));
            }
        }
    }
}
