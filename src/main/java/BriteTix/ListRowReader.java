/*
 * Presents one map-shaped Value as a single-row cursor. The constructor builds one lookup key per
 * column from the given names. load copies each column's value out of the row's children, or a
 * null or empty constant when the key is absent, and rewinds. next succeeds once per load,
 * absolute(-1) rewinds, and previous and getRowCount always report false and 0.
 */
package BriteTix;

import java.util.List;

class ListRowReader implements RowCursor {
   private int position = -1;
   private ColumnDef[] columns;
   private Value[] values;
   private ValuePath[] keys;
   private boolean useNullForMissing;

   /**
    * Wraps the name in a one-element path used as the lookup key into a row's children.
    */
   public static ValuePath createKey(Value name) {
      ValuePath key = PathFactory.create(true, "", null, new int[]{1}, new int[]{1});
      key.append(name);
      return key;
   }

   public ListRowReader(ColumnDef[] columns, List<String> names, boolean useNullForMissing) {
      this.columns = columns;
      this.values = new Value[this.columns.length];
      this.keys = new ValuePath[this.columns.length];

      for(int i = 0; i < this.columns.length; ++i) {
         // Name i pairs with column i, so names must have at least as many entries as there are
         // columns.
         this.keys[i] = createKey(new StringValue(names.get(i), 12, false));
      }

      this.useNullForMissing = useNullForMissing;
   }

   public void load(Value row) {
      ValueChildren map = (ValueChildren)row.getChildren();

      for(int i = 0; i < this.columns.length; ++i) {
         if (map.containsKey(this.keys[i])) {
            // Only the first of the values stored under the key is used.
            this.values[i] = map.getValues(this.keys[i]).valueAt(0);
         } else {
            this.values[i] = this.useNullForMissing ? ValueConstants.NULL_VALUE : ValueConstants.EMPTY_VALUE;
         }
      }

      // Rewinds so that the next call to next() exposes the freshly loaded row.
      this.position = -1;
   }

   @Override
   public boolean previous() throws Exception {
      return false;
   }

   // holds a single row, so only one step forward succeeds
   @Override
   public boolean next() throws Exception {
      if (this.position + 1 > 0) {
         return false;
      } else {
         ++this.position;
         return true;
      }
   }

   @Override
   public boolean absolute(int row) throws Exception {
      // Only -1, the before-first position, is accepted; any other row number fails.
      if (row == -1) {
         this.position = -1;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void close() throws Exception {
   }

   @Override
   public ColumnDef[] getColumns() throws Exception {
      return this.columns;
   }

   @Override
   public Object getValue(int column) throws Exception {
      // An out-of-range column index gives null instead of throwing.
      return column >= 0 && column < this.columns.length ? this.values[column] : null;
   }

   @Override
   public Object getValue(int column, int type) throws Exception {
      return this.getValue(column);
   }

   @Override
   public int getColumnCount() {
      return this.columns.length;
   }

   @Override
   public int getRowCount() throws Exception {
      return 0;
   }

   @Override
   public void setListener(RowListener listener) {
   }
}
