package BriteTix;

/**
 * Column provider for a {@link SubQuery}; re-creates the query's columns
 * for the key that is set on it.
 */
class ColumnBinder extends BoundTable implements ColumnProvider
{
   //----------------------------------------------------------------------------
   // Methods
   //----------------------------------------------------------------------------
   /**
    * Constructor; registers the binder with its query.
    * @param aQry the owner
    */
   ColumnBinder( SubQuery aQry )
   {
      // Passing true here is required by the base table; the alias of the query becomes the table
      // name of this binder.
      super( aQry, aQry.getAlias(), true );
      // Registration happens in the constructor, so every binder is known to its query before any
      // key is set.
      aQry.addColumnProvider( this );
   }

   /**
    * Load the column list from the query into our own KeyedColumn
    * objects that carry the current key.
    */
   private void loadColumns() throws Exception
   {
      // The columns are rebuilt from the source on each call, so a changed query column list is
      // picked up on the next key.
      ColumnDef[] cc = getSource().getColumns();
      fields = new ColumnDef[cc.length];
      for (int i = 0; i < cc.length; ++i)
      {
         ColumnDef c = cc[i];
         KeyedColumn cxc
         = KeyedColumn.create
         (
            c.getName(),
            c.getDataType(),
            key,
            c.getPrecision(),
            c.getScale(),
            c
         );
         // The new array replaces the old one only by assignment; callers holding the previous
         // array keep the old columns.
         fields[i] = cxc;
      }
   }

   /**
    * @return list of columns currently being tracked
    */
   @Override
   public ColumnDef[] getColumns()
   {
      // Returns null until setKey has been called at least once.
      return fields;
   }

   /**
    * @return whether the owning query is enabled
    */
   @Override
   public boolean isEnabled() throws Exception
   {
      return (( SubQuery )getSource()).isEnabled();
   }

   //----------------------------------------------------------------------------
   // Protected implementation
   //----------------------------------------------------------------------------
   @Override
   public void getBoundParams( Object[] aParams )
   {
      setParameters( aParams );
   }

   @Override
   public void setKey( String aKey )
   throws Exception
   {
      // The key must be stored before loading, because each KeyedColumn is created with the
      // current key value.
      key = aKey;
      loadColumns();
   }
   //----------------------------------------------------------------------------
   // Private implementation
   //----------------------------------------------------------------------------
   private String key;
   private ColumnDef[] fields;
}
