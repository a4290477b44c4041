package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** Reads WHERE comparisons for the filter builders, and loads the tables and columns the service describes. */
public class CriteriaHelper {
    /** What one side of a comparison is. */
    public enum ValueKind {
        UNKNOWN, COLUMN, STRING, NUMBER, DATE, BOOLEAN, NULL, LIST, FORMULA
    }

    /** The column a column expression names: kind COLUMN and the column's attribute (or its name) as value. */
    public static void parseColumn(ColumnExpression expression, ParsedValue out, FieldMap columns, String attribute) {
        out.column = columns == null ? null : columns.find(expression.getColumnName());
        if (out.column == null) {
            out.kind = ValueKind.UNKNOWN;
            out.value = "";
            return;
        }
        String mapped = out.column.getAttribute(attribute);
        out.kind = ValueKind.COLUMN;
        out.value = StringUtil.isEmpty(mapped) ? out.column.getName() : mapped;
    }

    public static void resolveColumn(ColumnExpression expression, ParsedValue out, FieldMap columns, String attribute) {
        parseColumn(expression, out, columns, attribute);
    }

    public static void resolveValue(ValueExpression expression, ParsedValue out) {
        parseValue(expression, out);
    }

    /** The statement's keyword, as errors name it. */
    public static String getTypeName(StatementType type) {
        return type.toString();
    }

    /** The literal a value expression holds, with its kind; a value that is no literal is a FORMULA. */
    public static void parseValue(ValueExpression expression, ParsedValue out) {
        ResolvedValue value = expression.getValue();
        if (value == null || !value.isLiteral()) {
            out.kind = ValueKind.FORMULA;
            out.value = null;
            return;
        }
        switch (value.getType()) {
            case NULL: out.kind = ValueKind.NULL; break;
            case NUMBER: out.kind = ValueKind.NUMBER; break;
            case BOOLEAN: out.kind = ValueKind.BOOLEAN; break;
            case DATETIME: out.kind = ValueKind.DATE; break;
            default: out.kind = ValueKind.STRING;
        }
        out.value = value.asString(null);
    }

    /**
     * Reads a comparison "column op value" (or "column [NOT] IN (list)") into its two sides, the column named by its
     * attribute; false when a side is neither, or for an operator a service filter has no form of (LIKE, DISTINCT FROM).
     */
    public static boolean parseComparison(ComparisonCriteria comparison, ParsedValue left, ParsedValue right, FieldMap columns,
                                          Operator operator, String attribute) {
        Criteria l = comparison.getLeft();
        Criteria r = comparison.getRight();
        if (!(l instanceof ColumnExpression) || operator == Operator.LIKE || operator == Operator.DISTINCT_FROM
            || operator == Operator.NOT_DISTINCT_FROM || operator == Operator.FALSE) {
            return false;
        }
        parseColumn((ColumnExpression) l, left, columns, attribute);
        if (left.kind != ValueKind.COLUMN) {
            return false;
        }
        if (r instanceof ListExpression && (operator == Operator.IN || operator == Operator.NOT_IN)) {
            parseList((ListExpression) r, right);
        } else if (r instanceof ValueExpression) {
            parseValue((ValueExpression) r, right);
        } else {
            return false;
        }
        return right.kind != ValueKind.FORMULA;
    }

    /** The literals of a list; a list holding anything else is a FORMULA. */
    public static void parseList(ListExpression list, ParsedValue out) {
        List<String> values = new ArrayList<>();
        for (Criteria item : list.getItems()) {
            if (!(item instanceof ValueExpression) || !((ValueExpression) item).getValue().isLiteral()) {
                out.kind = ValueKind.FORMULA;
                return;
            }
            values.add(((ValueExpression) item).getValue().asString(null));
        }
        out.kind = ValueKind.LIST;
        out.listValues = values;
    }

    public static String getValue(Criteria criteria, String columnName) {
        return getFilterValue(criteria, columnName);
    }

    public static String findValue(Criteria criteria, String columnName) {
        return getFilterValue(criteria, columnName);
    }

    /** The conditions of a WHERE that are joined by AND, in the order written, added to parts. */
    public static <T extends List<Criteria>> T conjuncts(Criteria where, T parts) {
        if (where instanceof AndOrExpression && ((AndOrExpression) where).getOperator() == LogicalOperator.And) {
            conjuncts(((AndOrExpression) where).getLeft(), parts);
            conjuncts(((AndOrExpression) where).getRight(), parts);
        } else if (where != null) {
            parts.add(where);
        }
        return parts;
    }

    /** The value a comparison "column = literal" gives the named column, or null. */
    public static String getColumnValue(Criteria criteria, String columnName) {
        if (criteria instanceof ComparisonCriteria) {
            ComparisonCriteria comparison = (ComparisonCriteria) criteria;
            if (comparison.getOperator() == Operator.EQUAL && comparison.getLeft() instanceof ColumnExpression
                && comparison.getRight() instanceof ValueExpression
                && StringUtil.equalsIgnoreCase(((ColumnExpression) comparison.getLeft()).getColumnName(), columnName)) {
                return ((ValueExpression) comparison.getRight()).getValue().asString(null);
            }
        }
        return null;
    }

    /** The value the WHERE clause sets the column to with "column = literal", looked for through its ANDs. */
    public static String getFilterValue(Criteria criteria, String columnName) {
        if (criteria instanceof AndOrExpression && ((AndOrExpression) criteria).getOperator() == LogicalOperator.And) {
            String left = getFilterValue(((AndOrExpression) criteria).getLeft(), columnName);
            return left != null ? left : getFilterValue(((AndOrExpression) criteria).getRight(), columnName);
        }
        return getColumnValue(criteria, columnName);
    }

    /** The value the WHERE clause sets a column to, the column named by its attribute in the table's columns. */
    public static String getFilterValue(Criteria criteria, FieldMap columns, String internalName) {
        for (ColumnDef column : columns.getColumns()) {
            if (StringUtil.equalsIgnoreCase(column.getAttribute("other:internalname"), internalName)) {
                return getFilterValue(criteria, column.getName());
            }
        }
        return getFilterValue(criteria, internalName);
    }

    /** The column of that name, or an error naming it. */
    public static ColumnDef findColumn(String name, FieldMap columns) throws DataException {
        return columns.getColumn(StringUtil.normalizeName(name));
    }

    /** Keeps the key values of a write's result rows in the temporary table "Results", one row each. */
    public static void writeRows(ColumnDef[] keyColumns, TempStore store, List<Row> rows) {
        String[] names = new String[keyColumns.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = keyColumns[i].getName();
        }
        List<String[]> values = new ArrayList<>();
        for (Row row : rows) {
            String[] keys = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                keys[i] = row.get(names[i]);
            }
            values.add(keys);
        }
        store.put("Results", names, values);
    }

    public static Object getAttribute(AttributeStore attributes, String name) {
        return attributes.get(name);
    }

    public static void setAttribute(AttributeStore attributes, String name, Object value) {
        attributes.put(name, value);
    }

    /** The attributes of a table; document tables name their document type and the object they are read from. */
    public static TableInfo loadTable(Connection context, String tableName, boolean required) throws DataException {
        TableInfo info = new TableInfo();
        Session settings = (Session) context.getParam("connection");
        if (IntacctRequestBuilder.isDocumentTable(tableName)) {
            info.put("other:docparidtable", tableName);
            info.put("other:docparid", settings.get("DocParId"));
        }
        return info;
    }

    /** The columns of a table, as the service lists them (inspect detail="1", or lookup), kept per connection. */
    public static FieldMap loadColumns(Connection context, String tableName) throws DataException {
        ConnectionSettings settings = (ConnectionSettings) context.getParam("connection");
        FieldMap columns = settings.getColumns(tableName);
        if (columns != null) {
            return columns;
        }
        Connection listing = new Connection(settings, null);
        listing.getRowSink().set("@name", "intacctadoListColumns");
        listing.getParams().set("tablename", tableName);
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        builder.initialize(listing);
        Row params = listing.createSink();
        params.set("data", builder.buildRequestWithFilter("LIST_COLUMNS", tableName));
        params.set("tablename", tableName);
        columns = new FieldMap();
        Row[] fields;
        if (DimensionLoader.hasDefinition(tableName)) {
            // a driver-defined table: its data file's columns, with the service's dimensions for AccountBalanceByDimensions
            new DimensionColumnsStep().execute(listing);
            fields = listing.getOutput().toArray(new Row[0]);
        } else {
            fields = listing.execute(new ColumnListResult(), params);
        }
        for (Row field : fields) {
            ColumnDef column = new ColumnDef(field.get("columnname"), toSqlType(field.get("datatype")),
                StringUtil.toInt(field.get("maxlength"), 0));
            column.setTableName(tableName);
            column.setAttribute("DisplayLabel", field.get("label"));
            column.setKey(StringUtil.toBoolean(field.get("iskey"), false));
            column.setAttribute("other:isDeleteKey", String.valueOf(column.isKey()));
            column.setReadOnly(StringUtil.toBoolean(field.get("readonly"), false));
            column.setNullable(!StringUtil.toBoolean(field.get("required"), false));
            for (String name : field.getNames()) {
                if (StringUtil.toLowerCase(name).startsWith("other:")) {
                    column.setAttribute(name, field.get(name));
                }
            }
            column.setAttribute("other:internalname", StringUtil.isEmpty(field.get("other:internalname"))
                ? column.getName() : field.get("other:internalname"));
            if (column.getSqlType() == Types.DECIMAL) {
                column.setScale(2);
            }
            columns.add(column);
        }
        if (columns.size() == 0) {
            throw ErrorFactory.create(0, ErrorCategory.METADATA, "The table {0} has no columns.", tableName);
        }
        settings.putColumns(tableName, columns);
        return columns;
    }

    /** The attributes of a table: of the REST object with Schema=SageIntacctRest, else as loadTable gives them. */
    public static TableInfo getTableInfo(Connection context, String tableName, boolean required) throws DataException {
        return RestStep.isRest(context) ? RestStep.getTableInfo(context, tableName, required) : loadTable(context, tableName, required);
    }

    public static TableInfo getTableProperties(Connection context, String tableName, boolean required) throws DataException {
        return getTableInfo(context, tableName, required);
    }

    public static TableInfo findTable(Connection context, String tableName, boolean required) throws DataException {
        return getTableInfo(context, tableName, required);
    }

    /** The columns of a table: of the REST object's model with Schema=SageIntacctRest, else as loadColumns gives them. */
    public static FieldMap getFieldMap(Connection context, String tableName) throws DataException {
        return RestStep.isRest(context) ? RestStep.getColumns(context, tableName) : loadColumns(context, tableName);
    }

    public static FieldMap getFields(Connection context, String tableName) throws DataException {
        return getFieldMap(context, tableName);
    }

    /** Keeps the key values of a write's status rows in the temporary table "Results", one row each. */
    public static void writeRows(ColumnDef[] keyColumns, TempStore store, java.util.Collection<? extends UpdateSink> rows) {
        List<Row> copies = new ArrayList<>();
        for (UpdateSink row : rows) {
            Row copy = new Row();
            RowWriter.write(row, copy);
            copies.add(copy);
        }
        writeRows(keyColumns, store, copies);
    }

    public static FieldMap fetchMetadata(Connection context, String tableName) throws DataException {
        return loadColumns(context, tableName);
    }

    /** The SQL type of a service data type. */
    static int toSqlType(String dataType) {
        switch (StringUtil.toUpper(StringUtil.defaultIfNull(dataType, ""))) {
            case "INTEGER": return Types.INTEGER;
            case "DECIMAL": case "CURRENCY": case "PERCENT": return Types.DECIMAL;
            case "BOOLEAN": return Types.BOOLEAN;
            case "DATE": return Types.DATE;
            case "TIMESTAMP": case "DATETIME": return Types.TIMESTAMP;
            default: return Types.VARCHAR;
        }
    }

    /** The digest of the bytes by a java.security algorithm name (HASHBYTES). */
    public static byte[] hash(String algorithm, byte[] data) throws java.security.NoSuchAlgorithmException {
        return java.security.MessageDigest.getInstance(algorithm).digest(data);
    }

    /** Sends a message of the level to the log of the engine context. */
    public static void log(RequestContext context, int level, String message) {
        context.emit(level, null, message);
    }

    /** As many bytes from a strong random source (a key). */
    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        new java.security.SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
