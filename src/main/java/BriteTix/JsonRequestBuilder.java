/*
 * Turns the field values held by a ServerSideFilterBuilder into JSON text, using the FieldMap to
 * find each field's ColumnDef. toJson passes every value to writeField. writeField normalizes
 * dates, timestamps and booleans, and it picks the JSON path and value type from the column's
 * attributes. Every field goes into array element 0, so the result is one object once the brackets
 * are stripped.
 */
package BriteTix;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonRequestBuilder {
    ServerSideFilterBuilder fieldSource;
    FieldMap dictionary;

    public JsonRequestBuilder(ServerSideFilterBuilder fieldSource, FieldMap dictionary) {
        this.fieldSource = fieldSource;
        this.dictionary = dictionary;
    }

    /**
     * Leaves fieldSource and dictionary null, so both must be set before toJson is called, because
     * it dereferences them.
     */
    public JsonRequestBuilder() {
    }

    protected String toJson() throws DataException {
        Hashtable fieldValues = this.fieldSource.getFieldValues();
        JsonWriter writer = new JsonWriter();
        Enumeration names = fieldValues.keys();

        while(names.hasMoreElements()) {
            String name = (String)names.nextElement();
            FieldValue fieldValue = (FieldValue)fieldValues.get(name);
            ColumnDef column = (ColumnDef)this.dictionary.lookup(name);
            // Index 0 is passed for each field, so all fields land in the same array element
            // rather than one element per field.
            writeField(column, fieldValue.getValue(), writer, 0);
        }

        // strip the enclosing array brackets
        return StringUtil.stripTrailing(StringUtil.stripLeading(writer.toString(), '['), ']');
    }

    /** A value of a statement's result (BulkUpdateTask) is written as its text. */
    protected static void writeField(ColumnDef column, Object value, JsonWriter writer, int index) throws DataException {
        writeField(column, value == null ? null : value.toString(), writer, index);
    }

    protected static void writeField(ColumnDef column, String value, JsonWriter writer, int index) throws DataException {
        // type codes as in java.sql.Types: 91 DATE, 93 TIMESTAMP, 16 BOOLEAN
        if(column.getSqlType() == 91) {
            value = Adapter.parse(value).format("yyyy-MM-dd");
        } else if(column.getSqlType() == 93) {
            value = Adapter.parseWithPattern(value, "yyyy-MM-dd'T'HH:mm:ss Z").toString();
        } else if(column.getSqlType() == 16) {
            value = StringUtil.toBoolean(value, false)?"true":"false";
        }

        String group = column.getAttribute("group");
        String refs = column.getAttribute("refs");
        // Only a column with neither a group nor refs uses other:internalname, as a single path
        // step left unchanged.
        boolean bothEmpty = StringUtil.isEmpty(group) && StringUtil.isEmpty(refs);
        String path;
        if(bothEmpty) {
            String internalName = column.getAttribute("other:internalname");
            path = "/json[" + index + "]/" + internalName;
        } else {
            // Dots become path steps, so an internalname of a.b at index 0 gives /json[0]/a/b.
            path = "/json[" + index + "]/" + StringUtil.replace(column.getAttribute("internalname"), ".", "/");
        }

        // Aggregate and JSON-object columns are written as OBJECT values. Every other column gets
        // a type mapped from its SQL type and its other:jsontype attribute.
        if(!StringUtil.toBoolean(column.getAttribute("other:isaggregate"), false) && !StringUtil.toBoolean(column.getAttribute("other:isjsonobject"), false)) {
            writer.put(path, value, TypeMapper.toJsonType(column.getSqlType(), column.getAttribute("other:jsontype")));
        } else {
            writer.put(path, value, JsonValueType.OBJECT);
        }

    }
}
