package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the stored procedures (EXEC name @p = v, ... and {call name(?, ...)}): routes the procedure's name to the
 * class that does it, hands it the parameters by name on a context of its own and gives the rows it emits. The
 * procedures and their parameters are listed here, for the calls and for DatabaseMetaData.
 */
public class ProcedureStep {
    /** Each procedure's name, then its parameters in the order positional values take them. */
    static final String[][] PROCEDURES = {
        {"CompanyPreferences", "Application"},
        {"UpdateAttachment", "SupDocId", "SupDocName", "SupDocFolderName", "SupDocDescription", "AttachmentName", "AttachmentType",
            "AttachmentData", "FileLocation"},
        {"GET_KEYS", "Object"},
        {"UpdateRelationship", "TableName", "Id", "PrimaryKey", "RelationshipColumn", "RelationshipValue"},
    };

    /** Runs an EXEC statement: the procedure it names with the values it gives (positional ones in the listed order). */
    static StatementResult run(JdbcConnection connection, ParsedQuery query) throws DataException {
        String[] procedure = find(query.getTable().getName());
        if (procedure == null) {
            throw ErrorFactory.create(0, ErrorCategory.SQL, "There is no procedure named {0}.", query.getTable().getName());
        }
        Connection context = new Connection(connection.getSettings(), null);
        for (FilterField field : query.getSource().getFields()) {
            String name = field.getColumnName();
            String parameter = null;
            for (int i = 1; i < procedure.length; i++) {
                if (procedure[i].equalsIgnoreCase(name) || name.equals(Integer.toString(i))) {
                    parameter = procedure[i];
                }
            }
            if (parameter == null) {
                throw ErrorFactory.create(0, ErrorCategory.SQL, "The procedure {0} has no parameter {1}.", procedure[0], name);
            }
            context.getParams().set(parameter, field.getValue().asString(null));
        }
        IntacctRequestBuilder builder = new IntacctRequestBuilder();
        switch (procedure[0]) {
            case "CompanyPreferences": {
                // the request reads the application from the WHERE of a query on the table of the same name
                ParsedQuery select = SqlParser.parse("SELECT * FROM CompanyPreferences WHERE Application = ?");
                select.getParameters().get(0).setValue(new ResolvedValue(ValueType.STRING, StringUtil.defaultIfNull(context.getString("Application"), "")));
                context = new Connection(connection.getSettings(), select);
                context.getParams().set("tablename", procedure[0]);
                new GetCompanyPreferencesTask().open(context);
                return new StatementResult(CriteriaHelper.loadColumns(context, procedure[0]).getColumns(), context.getOutput(), -1);
            }
            case "UpdateAttachment":
                new UpdateSupDocRequest().execute(context);
                return new StatementResult(new ColumnDef[0], new ArrayList<>(), 0);
            case "GET_KEYS":
                builder.initialize(context);
                context.getParams().set("data", builder.buildRequest("GET_KEYS"));
                new XmlResponseWriter().run(context);
                return new StatementResult(new ColumnDef[] {new ColumnDef("Key", procedure[0])}, context.getOutput(), -1);
            default:
                // the EXEC envelope holds a {0} where the executor puts its update
                builder.initialize(context);
                context.getParams().set("xml", builder.buildRequest("EXEC"));
                new TemplateExecutor().execute(context);
                return new StatementResult(new ColumnDef[] {new ColumnDef("Success", procedure[0])}, context.getOutput(), -1);
        }
    }

    private static String[] find(String name) {
        for (String[] procedure : PROCEDURES) {
            if (procedure[0].equalsIgnoreCase(name)) {
                return procedure;
            }
        }
        return null;
    }

    /** The rows of DatabaseMetaData.getProcedures: the procedures whose name matches the pattern, their parameters in REMARKS. */
    static StatementResult procedures(String schema, String schemaPattern, String namePattern) {
        ColumnDef[] columns = columns("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
            "PROCEDURE_TYPE:" + Types.SMALLINT, "SPECIFIC_NAME");
        List<Row> rows = new ArrayList<>();
        for (String[] procedure : PROCEDURES) {
            if (matches(schemaPattern, schema) && matches(namePattern, procedure[0])) {
                String parameters = String.join(", ", java.util.Arrays.asList(procedure).subList(1, procedure.length));
                rows.add(row(columns, null, schema, procedure[0], null, null, null, "Parameters: " + parameters,
                    Integer.toString(procedure[0].equals("UpdateAttachment") ? java.sql.DatabaseMetaData.procedureNoResult
                        : java.sql.DatabaseMetaData.procedureReturnsResult), procedure[0]));
            }
        }
        return new StatementResult(columns, rows, -1);
    }

    /** The rows of DatabaseMetaData.getProcedureColumns: the parameters (all text, input) whose names match. */
    static StatementResult procedureColumns(String schema, String schemaPattern, String namePattern, String columnPattern) {
        ColumnDef[] columns = columns("PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE:" + Types.SMALLINT,
            "DATA_TYPE:" + Types.INTEGER, "TYPE_NAME", "PRECISION:" + Types.INTEGER, "LENGTH:" + Types.INTEGER, "SCALE:" + Types.SMALLINT,
            "RADIX:" + Types.SMALLINT, "NULLABLE:" + Types.SMALLINT, "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:" + Types.INTEGER,
            "SQL_DATETIME_SUB:" + Types.INTEGER, "CHAR_OCTET_LENGTH:" + Types.INTEGER, "ORDINAL_POSITION:" + Types.INTEGER, "IS_NULLABLE",
            "SPECIFIC_NAME");
        List<Row> rows = new ArrayList<>();
        for (String[] procedure : PROCEDURES) {
            for (int i = 1; i < procedure.length; i++) {
                if (matches(schemaPattern, schema) && matches(namePattern, procedure[0]) && matches(columnPattern, procedure[i])) {
                    rows.add(row(columns, null, schema, procedure[0], procedure[i], Integer.toString(java.sql.DatabaseMetaData.procedureColumnIn),
                        Integer.toString(Types.VARCHAR), "VARCHAR", "2000", "2000", null, null,
                        Integer.toString(java.sql.DatabaseMetaData.procedureNullable), null, null, null, null, "2000", Integer.toString(i), "YES",
                        procedure[0]));
                }
            }
        }
        return new StatementResult(columns, rows, -1);
    }

    /** Text columns, or of the type after a ":". */
    private static ColumnDef[] columns(String... names) {
        ColumnDef[] columns = new ColumnDef[names.length];
        for (int i = 0; i < names.length; i++) {
            String[] parts = names[i].split(":");
            columns[i] = new ColumnDef(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : Types.VARCHAR, 0);
        }
        return columns;
    }

    private static Row row(ColumnDef[] columns, String... values) {
        Row row = new Row();
        for (int i = 0; i < columns.length; i++) {
            row.set(columns[i].getName(), values[i]);
        }
        return row;
    }

    /** Whether a name matches a metadata pattern (% any text, _ one character, a backslash before either takes it as it is, null everything), without regard to case. */
    private static boolean matches(String pattern, String name) {
        if (pattern == null || name == null) {
            return true;
        }
        StringBuilder regex = new StringBuilder();
        String p = pattern.toLowerCase(Locale.ROOT);
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '\\' && i + 1 < p.length()) {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(p.charAt(++i))));
            } else {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return name.toLowerCase(Locale.ROOT).matches(regex.toString());
    }
}
