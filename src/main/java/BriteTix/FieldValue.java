package BriteTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A field with a value: a server filter of the REST query (field, operator, value or list, column) or a value
 * written by INSERT/UPDATE.
 */
public class FieldValue {
    private String name;
    private String value;
    private List<String> values = new ArrayList<>();
    private Operator operator;
    private ColumnDef column;
    private int dataType;

    public FieldValue() {
    }

    public FieldValue(String name, String value, Operator operator, ColumnDef column) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    /** The field's name as the service knows it; without one, the column's name. */
    public String getName() {
        return name != null || column == null ? name : column.getName();
    }

    public String getFieldName() {
        return getName();
    }

    public String getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value == null ? null : value.toString();
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public Operator getOperator() {
        return operator;
    }

    public ColumnDef getColumn() {
        return column;
    }

    public void setColumn(ColumnDef column) {
        this.column = column;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
