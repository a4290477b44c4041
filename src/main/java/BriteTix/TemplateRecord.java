/*
 * A record holding a header and an ordered list of fields. clone builds a new record whose header
 * and fields are new objects given the same values and types. The copy's field list is separate,
 * so adding or replacing fields in it leaves the original unchanged.
 */
package BriteTix;

import java.util.Vector;

class TemplateRecord extends RecordBase implements Cloneable {
   private RecordHeader header = new RecordHeader();
   private Vector fields = new Vector();

   public TemplateRecord() {
      this.header.reset();
   }

   void setHeader(RecordHeader source) {
      this.header.setValue(source.getValue(), source.getType());
   }

   public RecordHeader getHeader() {
      return this.header;
   }

   public void addField(RecordField field) {
      this.fields.add(field);
   }

   public void collectFields(Vector target) {
      for(int i = 0; i < this.fields.size(); ++i) {
         // Appends the fields to target in insertion order, each cast to RecordItem.
         target.add((RecordItem)this.fields.get(i));
      }

   }

   public Object clone() throws CloneNotSupportedException {
      TemplateRecord copy = new TemplateRecord();
      copy.setHeader(this.header);

      for(int i = 0; i < this.fields.size(); ++i) {
         RecordField field = new RecordField();
         // Each field is rebuilt from its value and type rather than shared, so the copy's field
         // objects are distinct from the original's.
         field.setValue(((RecordField)this.fields.get(i)).getValue(), ((RecordField)this.fields.get(i)).getType());
         copy.fields.add(field);
      }

      return copy;
   }
}
