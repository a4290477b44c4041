package BriteTix;

/** A table a statement reads: its name, its description and its columns. */
public class TableDef {
    private final String name;
    private final String description;
    private final FieldMap columns;

    public TableDef(String name, String description, FieldMap columns) {
        this.name = name;
        this.description = description;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public FieldMap getColumns() {
        return columns;
    }
}
