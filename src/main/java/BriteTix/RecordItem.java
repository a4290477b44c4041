package BriteTix;

/**
 * A value with its type code, the common part of a record's header and fields.
 */
class RecordItem {
   private Object value;
   private int type;

   public void setValue(Object value, int type) {
      this.value = value;
      this.type = type;
   }

   public Object getValue() {
      return value;
   }

   public int getType() {
      return type;
   }

   public void reset() {
      setValue(null, 0);
   }
}
