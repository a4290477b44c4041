package BriteTix;

/**
 * Each get method has a matching set method that takes the same lookup arguments plus the result
 * array. Tables, columns and foreign keys are looked up by name patterns. Primary keys, alternate
 * keys and indexes take one exact table name. Functions are looked up by group, and string
 * functions take no arguments at all.
 */
public interface DatabaseMetadataAccess
{
	/**
	 * Get the supported string functions
	 * 
	 * @return	The list of supported string functions
	 * @throws Exception 
	 */
	public StringFunctionInfo[] getStringFunctions() throws Exception;
	
	/**
	 * Get the supported functions from a group
	 * 
	 * @param a_group
	 * 		The group to get the functions from
	 * @return
	 * 		The functions in the group
	 * @throws Exception
	 */
	public FunctionInfo[] getFunctions(String a_group) throws Exception;
	
	/**
	 * Get the list of supported tables
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @param a_types
	 * 		The table types to filter by
	 * @return
	 * 		The list of tables
	 * @throws Exception
	 */
	public TableInfo[] getTables(String a_catalog,
		String a_schemaPattern, String a_tableNamePattern, String[] a_types) throws Exception;
	
	/**
	 * Get the list of supported imported keys
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @return
	 * 		The list of imported keys
	 * @throws Exception
	 */
	public ForeignKeyInfo[] getImportedKeys(
		String a_catalog,
		String a_schemaPattern, String a_tableNamePattern) throws Exception;
	
	/**
	 * Get the list of supported exported keys
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @return
	 * 		The list of exported keys
	 * @throws Exception
	 */
	public ForeignKeyInfo[] getExportedKeys(
		String a_catalog,
		String a_schemaPattern, String a_tableNamePattern) throws Exception;
	
	/**
	 * Get a list of supported columns
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_tableSchemaPattern
	 * 		The table schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @return
	 * 		The list of supported columns
	 * @throws Exception
	 */
	public ColumnDef[] getColumns(String a_catalog,
		String a_tableSchemaPattern, String a_tableNamePattern) throws Exception;
	
	/**
	 * Get the primary keys for a table
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_table
	 * 		The table name
	 * @return
	 * 		The table primary keys
	 * @throws Exception
	 */
	public KeyInfo[] getPrimaryKeys(String a_catalog,
		String a_schemaPattern, String a_table) throws Exception;
	
	/**
	 * Get the alternate keys for a table
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_table
	 * 		The table name
	 * @return
	 * 		The table alternate keys
	 * @throws Exception
	 */
	public KeyInfo[] getAlternateKeys(String a_catalog,
		String a_schemaPattern, String a_table) throws Exception;
	
	/**
	 * Get the indexes on a table
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_table
	 * 		The table name
	 * @return
	 * 		The table indexes
	 * @throws Exception
	 */
	public IndexInfo[] getIndexes(String a_catalog,
		String a_schemaPattern, String a_table) throws Exception;
	
	/**
	 * Set the supported string functions
	 * 
	 * @param aInInfos
	 * 		The list of supported string functions
	 * @throws Exception 
	 */
	public void setStringFunctions(StringFunctionInfo[] aInInfos) throws Exception;
	
	/**
	 * Set the supported functions of a group
	 * 
	 * @param a_group
	 * 		The group the functions belong to
	 * @param aInInfos
	 * 		The functions in the group
	 * @throws Exception
	 */
	public void setFunctions(String a_group, FunctionInfo[] aInInfos) throws Exception;
	
	/**
	 * Set the list of supported tables
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @param a_types
	 * 		The table types to filter by
	 * @param a_tables
	 * 		The list of tables
	 * @throws Exception
	 */
	public void setTables(String a_catalog,
		String a_schemaPattern, String a_tableNamePattern, String[] a_types, TableInfo[] a_tables) throws Exception;
	
	/**
	 * Set the list of supported imported keys
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @param aInInfos
	 * 		The list of imported keys
	 * @throws Exception
	 */
	public void setImportedKeys(
		String a_catalog,
		String a_schemaPattern, String a_tableNamePattern, ForeignKeyInfo[] aInInfos) throws Exception;
	
	/**
	 * Set the list of supported exported keys
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @param aInInfos
	 * 		The list of exported keys
	 * @throws Exception
	 */
	public void setExportedKeys(
		String a_catalog,
		String a_schemaPattern, String a_tableNamePattern, ForeignKeyInfo[] aInInfos) throws Exception;
	
	/**
	 * Set a list of supported columns
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_tableSchemaPattern
	 * 		The table schema pattern to match
	 * @param a_tableNamePattern
	 * 		The table name pattern to match
	 * @param aInColumns
	 * 		The list of supported columns
	 * @throws Exception
	 */
	public void setColumns(String a_catalog,
		String a_tableSchemaPattern, String a_tableNamePattern, ColumnDef[] aInColumns) throws Exception;
	
	/**
	 * Set the primary keys for a table
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_table
	 * 		The table name
	 * @param aInInfos
	 * 		The table primary keys
	 * @throws Exception
	 */
	public void setPrimaryKeys(String a_catalog,
		String a_schemaPattern, String a_table, KeyInfo[] aInInfos) throws Exception;
	
	/**
	 * Set the alternate keys for a table
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_table
	 * 		The table name
	 * @param aInInfos
	 * 		The table alternate keys
	 * @throws Exception
	 */
	public void setAlternateKeys(String a_catalog,
		String a_schemaPattern, String a_table, KeyInfo[] aInInfos) throws Exception;
	
	/**
	 * Set the indexes on a table
	 * 
	 * @param a_catalog
	 * 		The catalog name
	 * @param a_schemaPattern
	 * 		The schema pattern to match
	 * @param a_table
	 * 		The table name
	 * @param aInInfos
	 * 		The table indexes
	 * @throws Exception
	 */
	public void setIndexes(String a_catalog,
		String a_schemaPattern, String a_table, IndexInfo[] aInInfos) throws Exception;
}
