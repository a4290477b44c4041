/*
 * Wraps another metadata provider and caches table and column lookups in a MetadataCache. The
 * cache is stored in the session attributes under "ConnectionScopedMetadataCache", so every
 * provider built on the same session shares one cache. Reads check the cache first and fill it
 * from the delegate on a miss. Writes, removals and clears update the cache first and then always
 * pass on to the delegate. Schemas, functions, keys, indexes and special columns are not cached
 * and go straight to the delegate.
 */
package BriteTix;

class CachingMetadataProvider extends MetadataProviderBase
{
  /**
   * Answers every cache miss and receives every write after the cache is updated.
   */
  private MetadataProviderBase delegate;
  /**
   * Serializes cache access within this instance only; another provider sharing the same session
   * cache synchronizes on its own lock object.
   */
  private Object lock = new Object();
  private MetadataCache metadataCache;

  public CachingMetadataProvider(MetadataProviderBase delegate, Session session) throws DataException
  {
    super(session);
    this.delegate = delegate;
    AttributeStore channel = session.getAttributes();

    // Looks for a cache already attached to the session, so later providers on that session reuse
    // it.
    metadataCache = (MetadataCache) CriteriaHelper.getAttribute(channel, "ConnectionScopedMetadataCache");

    if(null == metadataCache)
    {
      // The first provider on a session creates the cache and publishes it for the others.
      metadataCache = new ConnectionMetadataCache(session);
      CriteriaHelper.setAttribute(channel, "ConnectionScopedMetadataCache", metadataCache);
    }
  }

  @Override
  public void open() throws Exception
  {
    ((MetadataProviderBase) delegate).open();
  }

  @Override
  public void close() throws Exception
  {
    if(delegate instanceof MetadataProviderBase)
      ((MetadataProviderBase) delegate).close();
  }

  @Override
  public void remove(String args, String message, String user, String padding, String expectedFooterContent) throws Exception
  {
    synchronized(lock)
    {
      try
      {
        // The delegate is still told in the finally block when the cache throws; if the delegate
        // then throws too, its exception replaces the cache's.
        metadataCache.remove(args, message, user, padding, expectedFooterContent);
      }
      finally
      {
        if(delegate instanceof MetadataProviderBase)
          ((MetadataProviderBase) delegate).remove(args, message, user, padding, expectedFooterContent);
      }
    }
  }

  @Override
  public void clear() throws Exception
  {
    synchronized(lock)
    {
      try
      {
        metadataCache.clear();
      }
      finally
      {
        if(delegate instanceof MetadataProviderBase)
          ((MetadataProviderBase) delegate).clear();
      }
    }

  }

  /**
   * This lookup and the other uncached pass-through lookups take no lock.
   */
  @Override
  public SchemaInfo[] getSchemas() throws Exception
  {return delegate.getSchemas(); }

  @Override
  public FunctionInfo[] getFunctions(String tableName4) throws Exception
  {return delegate.getFunctions(tableName4); }

  @Override
  public TableInfo[] getTables(String table, String schemaPattern, String tableNamePattern, String[] types) throws Exception
  {
    synchronized(lock)
    {
      // A null from the cache is a miss; the delegate's answer is stored only when non-null, so a
      // null result is fetched again on every call.
      TableInfo[] tables = metadataCache.getTables(table, schemaPattern, tableNamePattern, types);

      if(tables == null)
      {
        tables = delegate.getTables(table, schemaPattern, tableNamePattern, types);
        if(tables != null)
          metadataCache.putTables(table, schemaPattern, tableNamePattern, types, tables);
      }
      return tables;
    }
  }

  @Override
  public KeyInfo[] getImportedKeys(String cat, String schema, String iTable) throws Exception
  {return delegate.getImportedKeys(cat, schema, iTable); }

  @Override
  public KeyInfo[] getExportedKeys(String cat, String schema, String iTable) throws Exception
  {return delegate.getExportedKeys(cat, schema, iTable); }

  @Override
  public ColumnDef[] getColumns(String table, String schemaPattern, String tableNamePattern) throws Exception
  {
    synchronized(lock)
    {
      ColumnDef[] cols = metadataCache.getColumns(table, schemaPattern, tableNamePattern);

      // An empty array also counts as a miss, so empty column lists are stored but still
      // re-fetched from the delegate each time.
      if(cols == null || cols.length == 0)
      {
        cols = delegate.getColumns(table, schemaPattern, tableNamePattern);
        if(cols != null)
          metadataCache.putColumns(table, schemaPattern, tableNamePattern, cols);
      }
      return cols;
    }
  }

  @Override
  public KeyColumnInfo[] getPrimaryKeys(String cat, String schema, String iTable) throws Exception
  {return delegate.getPrimaryKeys(cat, schema, iTable); }

  @Override
  public KeyColumnInfo[] getIndexColumns(String cat, String schema, String iTable) throws Exception
  {return delegate.getIndexColumns(cat, schema, iTable); }

  @Override
  public SpecialColumnInfo[] getSpecialColumns(String cat, String schema, String iTable) throws Exception
  {return delegate.getSpecialColumns(cat, schema, iTable); }

  @Override
  public void putSchemas(SchemaInfo[] schemas) throws Exception
  {delegate.putSchemas(schemas); }

  @Override
  public void putFunctions(String table, FunctionInfo[] funcs) throws Exception
  {delegate.putFunctions(table, funcs); }

  @Override
  public void putTables(String table, String schemaPattern, String tableNamePattern, String[] types, TableInfo[] tables) throws Exception
  {
    synchronized(lock)
    {
      try
      {
        // A null array is not cached, but the delegate still receives it.
        if(tables != null)
          metadataCache.putTables(table, schemaPattern, tableNamePattern, types, tables);
      }
      finally
      {delegate.putTables(table, schemaPattern, tableNamePattern, types, tables); }
    }
  }

  @Override
  public void putImportedKeys(String cat, String schema, String iTable, KeyInfo[] icols) throws Exception
  {delegate.putImportedKeys(cat, schema, iTable, icols); }

  @Override
  public void putExportedKeys(String cat, String schema, String iTable, KeyInfo[] icols) throws Exception
  {delegate.putExportedKeys(cat, schema, iTable, icols); }

  @Override
  public void putColumns(String table, String schemaPattern, String tableNamePattern, ColumnDef[] cols) throws Exception
  {
    synchronized(lock)
    {
      try
      {
        if(cols != null)
          metadataCache.putColumns(table, schemaPattern, tableNamePattern, cols);
      }
      finally
      {delegate.putColumns(table, schemaPattern, tableNamePattern, cols); }
    }
  }

  @Override
  public void putPrimaryKeys(String cat, String schema, String iTable, KeyColumnInfo[] ipks) throws Exception
  {delegate.putPrimaryKeys(cat, schema, iTable, ipks); }

  @Override
  public void putIndexColumns(String cat, String schema, String iTable, KeyColumnInfo[] privs) throws Exception
  {delegate.putIndexColumns(cat, schema, iTable, privs); }

  @Override
  public void putSpecialColumns(String cat, String schema, String iTable, SpecialColumnInfo[] privs) throws Exception
  {delegate.putSpecialColumns(cat, schema, iTable, privs); }

  @Override
  public Object getReadLock(String key1, String key2, String key3, String key4) throws Exception
  {
    // Lock objects come from the delegate; this instance's own lock is returned only when the
    // instanceof test fails.
    if(delegate instanceof MetadataProviderBase)
      return ((MetadataProviderBase) delegate).getReadLock(key1, key2, key3, key4);
    return lock;
  }

  @Override
  public Object getWriteLock(String key1, String key2, String key3, String key4) throws Exception
  {
    if(delegate instanceof MetadataProviderBase)
      return ((MetadataProviderBase) delegate).getWriteLock(key1, key2, key3, key4);
    return lock;
  }

  @Override
  public long getCacheDuration()
  {
    if(delegate instanceof MetadataProviderBase)
      return ((MetadataProviderBase) delegate).getCacheDuration();
    // Used only when the delegate cannot supply a cache duration.
    return CacheDefaults.DEFAULT_DURATION;
  }
}
