/*
 * Builds a JSON query request from filters, a filter expression, selected or all columns, extra
 * fields, order-by entries and column metadata, writing each value by path into one JsonWriter.
 * Instances come only from the nested Builder, whose lists are taken by reference. buildJson
 * writes the object name, fields, filters, the optional expression and case flag, the ordering,
 * then start and size. Operators become names such as $eq, $gt and $in.
 */
package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class QueryJsonBuilder {

    /**
     * Must be set before buildJson, because its size is read there, and Builder leaves it null by
     * default.
     */
    private ArrayList<FieldValue> filters;
    /**
     * Read only when there is more than one filter.
     */
    private StringBuilder filterExpression;
    private ArrayList<FilterField> columns = new ArrayList<>();
    private ArrayList<FilterField> extraFields = new ArrayList<>();
    private boolean useAllFields = false;
    /**
     * Must be set, since both field selection and ordering look up column definitions here.
     */
    private FieldMap fieldMetadata;
    /**
     * One writer per instance, so a second buildJson call writes into the same writer again.
     */
    private JsonWriter jsonBuilder = new JsonWriter();
    private ArrayList<String> orderByList = new ArrayList<>();

    public String buildJson(String toObject, String start, String size) throws DataException {
        jsonBuilder.put("/json/object", toObject, JsonValueType.STRING);
        addFields(new ArrayList<>());
        addFilters();
        // The count includes filters without a column, which addFilters skips, so the expression
        // is written whenever two or more filters are supplied.
        if (filters.size() > 1) {
            jsonBuilder.put("/json/filterExpression", filterExpression.toString(), JsonValueType.STRING);
        }

        if (filters.size() > 0) {
            jsonBuilder.put("/json/filterParameters/caseSensitiveComparison", "false", JsonValueType.BOOLEAN);
        }

        addOrderBy();
        // start and size arrive as strings but are typed as JSON numbers.
        jsonBuilder.put("/json/start", start, JsonValueType.NUMBER);
        jsonBuilder.put("/json/size", size, JsonValueType.NUMBER);
        return jsonBuilder.toString();
    }

    private void addOrderBy() throws DataException {
        for (int index = 0; index < orderByList.size(); index++) {
            // Each entry is "direction,field", so "desc,name" yields field name and direction
            // desc; an entry needs at least one comma.
            String[] order = StringUtil.split(orderByList.get(index), ",");
            String field = order[1];
            String direction = order[0];
            // The metadata's non-empty internalname replaces the given field name, and unknown
            // fields are kept as given.
            if (fieldMetadata.getByName(field) != null) {
                String internalName = ((ColumnDef) fieldMetadata.getByName(field)).getProperty("internalname");
                if (!StringUtil.isNullOrEmpty(internalName)) {
                    field = internalName;
                }
            }
            // For example, index 0 writes /json/orderBy[0]/name with the value desc.
            jsonBuilder.put("/json/orderBy[" + index + "]/" + field, direction, JsonValueType.STRING);
        }
    }
    
    /**
     * A DATE gets a plain date, a TIMESTAMP a timestamp converted to UTC, and a BOOLEAN is forced to "true" or "false"
     * with unreadable values becoming "false"; empty dates and other types pass through as given.
     */
    private String formatValue(String valueToFormat, int fieldType) throws DataException {
        if (fieldType == Types.DATE && !StringUtil.isNullOrEmpty(valueToFormat)) {
            return DateTime.parse(valueToFormat).format("yyyy-MM-dd");
        } else if (fieldType == Types.TIMESTAMP && !StringUtil.isNullOrEmpty(valueToFormat)) {
            // The input must match the pattern with a zone offset, and it is re-emitted in UTC, so
            // the offset part changes.
            return DateTime.parseExact(valueToFormat, "yyyy-MM-dd'T'HH:mm:ssZ").toUtc().format("yyyy-MM-dd'T'HH:mm:ssZ");
        } else if (fieldType == Types.BOOLEAN) {
            valueToFormat = StringUtil.toBoolean(valueToFormat, false) ? "true" : "false";
        }
        return valueToFormat;
    }

    private void addFilters() throws DataException {
        int index = 0; // separate index, because filters without a column are skipped
        for (int i = 0; i < filters.size(); i++) {
            FieldValue fv = filters.get(i);
            // The operator is mapped even for filters that are later skipped for lacking a column.
            String operator = mongoOperator(fv.getOperator());
            String value = fv.getValue();
            if (fv.getColumn() != null) {
                int type = fv.getColumn().getSqlType();
                String jsonType = fv.getColumn().getProperty("other:jsontype");
                // The JSON type comes from the SQL type together with the column's other:jsontype
                // property.
                int jsonValueType = TypeMapper.toJsonValueType(type, jsonType);

                if (fv.getOperator() == Operator.IN || fv.getOperator() == Operator.NOT_IN) {
                    List<String> arrayValues = fv.getValues();
                    StringBuilder listValues = new StringBuilder();
                    for (String filterValue : arrayValues) {
                        // Each element is formatted by SQL type and quoted only when the element
                        // type is STRING, and then the trailing comma is removed; numbers 1 and 2
                        // give [1,2], and an empty list gives [].
                        listValues.append((jsonValueType == JsonValueType.STRING ? StringUtil.quote(formatValue(filterValue, fv.getColumn().getSqlType())) : formatValue(filterValue, fv.getColumn().getSqlType()))).append(",");
                    }
                    value = "[" + StringUtil.trimEnd(listValues.toString(), ',') + "]";
                    // The whole bracketed list is then written as an ARRAY, whatever the element
                    // type.
                    jsonValueType = JsonValueType.ARRAY;
                } else {
                    value = formatValue(value, fv.getColumn().getSqlType());
                }

                // Paths use the filter's field name, not the internalname; for example
                // /json/filters[0]/$gt/price.
                String jsonPath = "/json/filters[" + index + "]/" + operator + "/" + fv.getFieldName();
                jsonBuilder.put(jsonPath, value, jsonValueType);
                index++;
            }
        }
    }

    private void addFields(ArrayList<String> fieldsList) throws DataException {
        // All metadata columns are used, except aggregates and names equal to
        // automaticReversalDate or action (ignoring case) or containing forecastDemandInLeadTime
        // (matching case).
        if (useAllFields) {
            for (int i = 0; i < fieldMetadata.count(); i++) {
                String internalName = StringUtil.isNullOrEmpty(((ColumnDef) fieldMetadata.getAt(i)).getProperty("internalname")) ? fieldMetadata.getNameAt(i) : ((ColumnDef) fieldMetadata.getAt(i)).getProperty("internalname");
                if (!StringUtil.toBoolean(((ColumnDef) fieldMetadata.getAt(i)).getProperty("other:isaggregate"), false) && !internalName.equalsIgnoreCase("automaticReversalDate") && !internalName.equalsIgnoreCase("action") && !internalName.contains("forecastDemandInLeadTime")) {
                    fieldsList.add(internalName);
                }
            }
        } else {
            for (int i = 0; i < columns.size(); i++) {
                String internalName = columns.get(i).getColumnName();
                // Each selected column must exist in the metadata, because its definition is
                // dereferenced. Unlike the all-fields branch, this branch does not exclude action.
                String internalNameXml = ((ColumnDef) fieldMetadata.getByName(columns.get(i).getColumnName())).getProperty("internalname");
                internalName = StringUtil.isNullOrEmpty(internalNameXml) ? internalName : internalNameXml;
                if (!StringUtil.toBoolean(((ColumnDef) fieldMetadata.getByName(columns.get(i).getColumnName())).getProperty("other:isaggregate"), false) && !internalName.equalsIgnoreCase("automaticReversalDate") && !internalName.contains("forecastDemandInLeadTime")) {
                    fieldsList.add(internalName);
                }
            }
        }
        // Extra fields are appended after the filtered columns, unchecked and unrenamed.
        for (int i = 0; i < extraFields.size(); i++) {
            fieldsList.add(extraFields.get(i).getFieldName());
        }

        for (int i = 0; i < fieldsList.size(); i++) {
            jsonBuilder.put("/json/fields[" + i + "]", fieldsList.get(i), JsonValueType.STRING);
        }
    }

    /**
     * IS_NOT shares $ne with NOT_EQUAL, and any unlisted operator falls back to $eq.
     */
    private String mongoOperator(Operator op) {
        String operator = "";
        if (op == Operator.EQUAL) {
            operator = "$eq";
        } else if (op == Operator.NOT_EQUAL || op == Operator.IS_NOT) {
            operator = "$ne";
        } else if (op == Operator.BIGGER) {
            operator = "$gt";
        } else if (op == Operator.BIGGER_EQUAL) {
            operator = "$gte";
        } else if (op == Operator.SMALLER) {
            operator = "$lt";
        } else if (op == Operator.SMALLER_EQUAL) {
            operator = "$lte";
        } else if (op == Operator.IN) {
            operator = "$in";
        } else if (op == Operator.NOT_IN) {
            operator = "$notIn";
        } else {
            operator = "$eq";
        }
        return operator;
    }

    /**
     * The fields share the builder's lists and StringBuilder instead of copying them.
     */
    private QueryJsonBuilder(Builder builder) {
        filters = builder.filters;
        filterExpression = builder.filterExpression;
        columns = builder.columns;
        extraFields = builder.extraFields;
        useAllFields = builder.useAllFields;
        fieldMetadata = builder.fieldMetadata;
        orderByList = builder.orderByList;
    }

    /**
     * Fluent holder for the query inputs. columns, extraFields and orderByList default to empty
     * lists, while filters, filterExpression and fieldMetadata stay null until set.
     */
    public static class Builder {

        public ArrayList<FieldValue> filters;
        public StringBuilder filterExpression;
        public ArrayList<FilterField> columns = new ArrayList<>();
        public ArrayList<FilterField> extraFields = new ArrayList<>();
        public boolean useAllFields;
        public FieldMap fieldMetadata;
        public ArrayList<String> orderByList = new ArrayList<>();

        public Builder setFilters(ArrayList<FieldValue> filters) {
            this.filters = filters;
            return this;
        }

        public Builder setFilterExpression(StringBuilder filterExpression) {
            this.filterExpression = filterExpression;
            return this;
        }

        public Builder setOrderByList(ArrayList<String> orderByList) {
            this.orderByList = orderByList;
            return this;
        }

        public Builder setColumns(ArrayList<FilterField> columns) {
            this.columns = columns;
            return this;
        }

        public Builder setExtraFields(ArrayList<FilterField> extraFields) {
            this.extraFields = extraFields;
            return this;
        }

        public Builder setUseAllFields(boolean useAllFields) {
            this.useAllFields = useAllFields;
            return this;
        }

        public Builder setFieldMetadata(FieldMap fieldMetadata) {
            this.fieldMetadata = fieldMetadata;
            return this;
        }

        /**
         * Each call gives a new instance with its own writer, but all instances share the same
         * input lists.
         */
        public QueryJsonBuilder build() {
            return new QueryJsonBuilder(this);
        }
    }
}
