package BriteTix;

import java.util.List;

/** Makes the columns of a REST object from its model's fields and keeps them for the connection. */
public class FieldUtil {
    /**
     * Each field's path in the object (its label) is the name the service knows it by: internalname, as the
     * query and get-by-key paths read it, and other:internalname, as the filters name it.
     */
    public static void populate(List<FieldDef> fields, Connection context) throws DataException {
        FieldMap columns = new FieldMap();
        String tableName = null;
        for (FieldDef field : fields) {
            String internalName = StringUtil.isEmpty(field.getLabel()) ? field.getName() : field.getLabel();
            field.setAttribute("internalname", internalName);
            field.setAttribute("other:internalname", internalName);
            columns.add(field);
            tableName = field.getTableName();
        }
        if (tableName != null) {
            ((Session) context.getParam("connection")).putColumns(tableName, columns);
        }
    }
}
