package BriteTix;

import java.util.List;

/** One side of a WHERE comparison as the filter builders read it: its kind, its text, its column or list. */
public class ParsedValue {
    public CriteriaHelper.ValueKind kind = CriteriaHelper.ValueKind.UNKNOWN;
    public String value = "";
    public ColumnDef column;
    public List<String> listValues;

    public CriteriaHelper.ValueKind getKind() {
        return kind;
    }

    public void setKind(CriteriaHelper.ValueKind kind) {
        this.kind = kind;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ColumnDef getColumn() {
        return column;
    }

    public List<String> getListValues() {
        return listValues;
    }

    public void setListValues(List<String> listValues) {
        this.listValues = listValues;
    }
}
