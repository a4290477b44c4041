/*
 * Runs a query for the given SQL section after setting a server-side filter on the connector, then
 * turns each result row into a list of FieldValue objects, one per alias of a RowReader. Each row
 * goes with its zero-based index to applyRows, which writes every field into the shared JsonWriter
 * through writeField. getOutput returns the text gathered so far, so it is read after
 * runBulkUpdate. Instances come only from the nested Builder, whose setters return the builder for
 * chaining. Any exception inside the row loop is rethrown as an SQL-category error whose message
 * starts with "Bulk Update Failed:".
 */
package BriteTix;

import java.util.ArrayList;

public class BulkUpdateTask extends JsonRequestBuilder {
    private SourceTable sourceTable;
    private FieldMap fieldMap;

    private Connector connector;
    private Session session;
    private ServerSideFilterBuilder queryBuilder;
    private String tableName;

    // ------------------------------------------------
    // Bulk Update
    // ------------------------------------------------
    private Statement statement;
    /**
     * Created once per task and not cleared by runBulkUpdate, so a second run appends to the
     * output of the first.
     */
    private JsonWriter output = new JsonWriter();

    protected void runBulkUpdate(String updateSqlSection) throws DataException {
        
        // This runs outside the try block, so a failure while building or applying the filter is
        // not wrapped below; the table name is the TypeMapper prefix joined directly to tableName
        // with no separator.
        connector.applyFilter(ServerSideFilterBuilder.build(queryBuilder.getCriteria(), new String[]{TypeMapper.getPrefix()+tableName}, true, session));

        statement = session.createStatement();
        ResultSink resultSink = ResultSink.fromSql(updateSqlSection).build();

        try {
            ResultCursor resultsRs = statement.executeQuery(resultSink);
            RowReader sourceRowReader = new RowReader(resultsRs, sourceTable, fieldMap, session);

            ColumnDef[] cols = sourceRowReader.columns;

            String[] aliases = sourceRowReader.aliases;

            // Zero-based row counter passed to applyRows as the row index.
            int i = 0;
            while (resultsRs.next()) {
                ArrayList<FieldValue> fields = new ArrayList<FieldValue>();

                // The bound is the alias count, so cols must have at least that many entries;
                // otherwise cols[j] throws and the exception is wrapped by the catch below.
                for (int j = 0; j < sourceRowReader.aliases.length; j++) {
                    int valueType;

                    FieldValue field = new FieldValue();
                    valueType = cols[j].getDataType();
                    field.setDataType(valueType);
                    field.setColumn(cols[j]);

                    // The value is read at the index found for the alias, not at position j, so
                    // the cursor's column order need not match the alias order.
                    int colIndex = resultsRs.findColumn(aliases[j]);

                    Object o = resultsRs.getObject(colIndex);
                    field.setValue(o);

                    fields.add(field);
                }

                applyRows(fields, i, output);

                i++;
            }
        } catch(Exception ex) {
            // Catches every exception from the query, the row reading and applyRows, including
            // errors thrown by writeField.
            throw ExceptionHelper.wrap(new ErrorBuilder.Builder().setCategory(ErrorCategory.SQL).setCode(393220).setMessage("Bulk Update Failed:  " + StringUtil.getMessage(ex)).build());
        }
    }

    public String getOutput() {
        return output.toString();
    }

    private void applyRows(ArrayList<FieldValue> fieldValues, int rowIndex, JsonWriter output) throws DataException {
        for (int i = 0; i < fieldValues.size(); i++) {
            FieldValue field = fieldValues.get(i);
            String fieldName = field.getName();
            Object o = field.getValue();
            // Each field's column definition comes from fieldMap by the field's name and is cast
            // to ColumnDef before writing.
            writeField((ColumnDef)fieldMap.lookup(fieldName), o, output, rowIndex);
        }
    }
    
    // ------------------------------------------------
    // Builder
    // ------------------------------------------------
    private BulkUpdateTask(Builder builder) {
        sourceTable = builder.sourceTable;
        fieldMap = builder.fieldMap;

        this.connector = builder.connector;
        this.session = builder.session;
        this.queryBuilder = builder.queryBuilder;
        this.tableName = builder.tableName;
    }

    /**
     * build performs no checks, so any setter left uncalled leaves that field null in the task,
     * and runBulkUpdate fails when it first uses it.
     */
    public static class Builder {
        public SourceTable sourceTable;
        public Connector connector;
        public Session session;
        public ServerSideFilterBuilder queryBuilder;
        public String tableName;
        public FieldMap fieldMap; 
        public Statement statement;
        
        public Builder setSourceTable(SourceTable sourceTable) {
            this.sourceTable = sourceTable;
            return this;
        }

        public Builder setConnector(Connector connector) {
            this.connector = connector;
            return this;
        }

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder setQueryBuilder(ServerSideFilterBuilder serverSideFilterBuilder) {
            this.queryBuilder = serverSideFilterBuilder;
            return this;
        }

        public Builder setTableName(String tableName) { 
            this.tableName = tableName;
            return this;
        }

        public Builder setFieldMap(FieldMap fieldMap) { 
            this.fieldMap = fieldMap;
            return this;
        }

        public Builder setStatement (Statement statement) {
            this.statement = statement;
            return this;
        }

        public BulkUpdateTask build() {
            return new BulkUpdateTask(this);
        }
    }
}
