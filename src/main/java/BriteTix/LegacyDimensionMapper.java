/*
 * Handles location and department values that arrive as one comma-separated string, but only when
 * the useLegacy setting is true. update first splits each such value into its name column and its
 * number column, then lets the base mapper continue. getMapping excludes the matching selected
 * columns from default mapping and maps the LOCATION and DEPT response elements instead. With the
 * setting off, update only delegates and getMapping returns null.
 */
package BriteTix;

import java.util.Enumeration;
import java.util.Hashtable;

public class LegacyDimensionMapper extends ResultMapper {
   @Override
   public void update(UpdateSink sink) throws DataException {
      if (StringUtil.toBoolean(this.settings.get("useLegacy"), false)) {
         this.splitValue("location", "LocationNUM");
         this.splitValue("dept", "deptNUM");
      }

      super.update(sink);
   }

   @Override
   public XPathMapping getMapping() throws DataException {
      if (!StringUtil.toBoolean(this.settings.get("useLegacy"), false)) {
         return null;
      } else {
         // For example, object name vendor gives /response/operation/result/data/VENDOR/.
         String basePath = "/response/operation/result/data/" + StringUtil.toUpperCase(this.getObjectName()) + "/";
         XPathMapping mapping = new XPathMapping();
         boolean hasLocation = false;
         boolean hasDept = false;
         Hashtable columnMap = this.getColumnMap();
         Enumeration keys = columnMap.keys();

         // The outer loop runs once; the return at its end leaves it on the first pass.
         while(true) {
            while(keys.hasMoreElements()) {
               String column = (String)columnMap.get((String)keys.nextElement());
               // A column named location, or ending in locationnum, is excluded from default
               // mapping and triggers the LOCATION element; dept and deptnum columns are handled
               // the same way for DEPT.
               if (!StringUtil.equalsIgnoreCase(column, "location") && !StringUtil.endsWith(column, "locationnum", true)) {
                  if (StringUtil.equalsIgnoreCase(column, "dept") || StringUtil.endsWith(column, "deptnum", true)) {
                     mapping.exclude(column);
                     hasDept = true;
                  }
               } else {
                  mapping.exclude(column);
                  hasLocation = true;
               }
            }

            if (hasLocation) {
               mapping.map(basePath + "LOCATION", "location");
            }

            if (hasDept) {
               mapping.map(basePath + "DEPT", "dept");
            }

            // An empty mapping is turned into null, the same result as legacy mode being off.
            if (mapping.getEntries().size() == 0) {
               mapping = null;
            }

            return mapping;
         }
      }
   }

   // a legacy value carries both columns separated by a comma
   private void splitValue(String column, String numberColumn) throws DataException {
      Hashtable columnMap = this.getColumnMap();
      String key = StringUtil.toLowerCase(column);
      // The column counts as present under its lower-case name or that name followed by #.
      if (columnMap.containsKey(key) || columnMap.containsKey(key + "#")) {
         String value = this.record.getValues().get(column);
         if (!StringUtil.isEmpty(value)) {
            String[] parts = StringUtil.split(value, ",");
            int numberIndex = this.indexOf(numberColumn);
            int nameIndex = this.indexOf(column);
            // Both indexes come from the select order, so the split below assigns parts to match
            // the query.
            String[] split = splitParts(parts, numberIndex, nameIndex);
            // For example, "10,Main" with the number column selected before the name column sets
            // number 10 and name Main. A single part fills only one column, chosen by the same
            // rule splitParts uses, so split[0] or split[1] is the non-null side.
            if (parts.length > 1) {
               this.record.set(numberColumn, split[0]);
               this.record.set(column, split[1]);
            } else if (numberIndex > -1) {
               this.record.set(numberColumn, split[0]);
            } else {
               this.record.set(column, split[1]);
            }

         }
      }
   }

   /**
    * Position among the statement's selected columns, case-insensitive; -1 if absent.
    */
   public int indexOf(String column) {
      SortCollection columns = this.query.getStatement().getFilterFields();

      for(int i = 0; i < columns.size(); ++i) {
         if (StringUtil.equalsIgnoreCase(((FilterField)columns.get(i)).getName(), column)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * The order of the parts follows the select order: with "A,B", if number is selected before name then
    * number=A, name=B, otherwise reversed. One part goes to number if number is sorted, else to
    * name; empty parts become null, and null or empty input gives two nulls.
    */
   public static String[] splitParts(String[] parts, int numberIndex, int nameIndex) {
      String[] result = new String[2];
      if (parts != null && parts.length != 0) {
         if (parts.length > 1) {
            // A number column that is not selected has index -1, which still counts as earlier
            // than any selected name column.
            int first = numberIndex < nameIndex ? 0 : 1;
            result[0] = emptyToNull(parts[first]);
            result[1] = emptyToNull(parts[1 - first]);
         } else if (numberIndex > -1) {
            result[0] = emptyToNull(parts[0]);
         } else {
            result[1] = emptyToNull(parts[0]);
         }
      }

      return result;
   }

   private static String emptyToNull(String value) {
      return StringUtil.isEmpty(value) ? null : value;
   }
}
