/*
 * Answers metadata requests from memory. getMetadata normalises schema, table and procedure for
 * each supported object type, filling defaults or clearing them as the options say, and returns a
 * per-key placeholder object made on first request; ROOT and getEmptyMetadata requests get fixed
 * objects. Separate maps keep table and column lists under the same NUL-separated upper-case keys,
 * and remove and clear drop entries from those two maps only, leaving the placeholders in place.
 */
package BriteTix;

import java.util.Hashtable;

class MetadataCache extends MetadataProvider {

	/** Cached objects keyed by object type and location. **/
	private final Hashtable<String, Object> cache;

	/** Object returned by getEmptyMetadata. **/
	private final Object emptyObject;

	/** Object returned for the root node. **/
	private final Object rootObject;

	/** Metadata options **/
	private final MetadataOptions options;

	/** Schema used when none is given. **/
	private final String defaultSchema;

	/** Table used when none is given. **/
	private final String defaultTable;

	public MetadataCache(MetadataOptions options, String defSchema, String defTable) {
		this.options = options;
		this.rootObject = new Object();
		this.emptyObject = new Object();
		this.defaultSchema = defSchema;
		this.defaultTable = defTable;
		this.cache = new Hashtable<String, Object>();
	}

	@Override
	public Object getMetadata(String objectType, String schema, String table, String procedure) throws Exception {
		// ROOT bypasses the key cache entirely.
		if ("ROOT".equals(objectType))
			return rootObject;

		if ("CATALOG".equals(objectType)) {
			// Catalog requests ignore all other arguments, so every catalog request shares one
			// key.
			schema = null;
			table = null;
			procedure = null;
		} else if ("SCHEMA".equals(objectType)) {
			// When an option disables a type, all arguments are cleared and every request of that
			// type shares one entry; otherwise a missing schema, and for later types a missing
			// table, takes the default.
			if (options.noSchema) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = null;
				procedure = null;
			}
		} else if ("TABLE".equals(objectType)) {
			if (options.noTable) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = (table != null) ? table : defaultTable;
				// Table, procedure and function requests drop the procedure argument, while the
				// column, parameter and index types below keep it.
				procedure = null;
			}
		} else if ("PROCEDURE".equals(objectType)) {
			if (options.noProcedure) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = (table != null) ? table : defaultTable;
				procedure = null;
			}
		} else if ("FUNCTION".equals(objectType)) {
			if (options.noFunction) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = (table != null) ? table : defaultTable;
				procedure = null;
			}
		} else if ("COLUMNS".equals(objectType)) {
			if (options.noColumns) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = (table != null) ? table : defaultTable;
			}
		} else if ("PARAMETERS".equals(objectType)) {
			if (options.noParameters) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = (table != null) ? table : defaultTable;
			}
		} else if ("FUNC_PARAMETERS".equals(objectType)) {
			if (options.noFuncParameters) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = (table != null) ? table : defaultTable;
			}
		} else if ("INDEXES".equals(objectType)) {
			if (options.noIndexes) {
				schema = null;
				table = null;
				procedure = null;
			} else {
				schema = (schema != null) ? schema : defaultSchema;
				table = (table != null) ? table : defaultTable;
			}
		} else {
			// Unknown types fail with a metadata error instead of getting an entry.
			throw ErrorFactory.create(ErrorCategory.METADATA, "The Object type '{0}' is not supported!", new Object[] { objectType } );
		}

		String cacheKey = buildCacheKey(objectType, schema, table, procedure);
		return getCachedValue(cacheKey);
	}

	@Override
	public Object getEmptyMetadata(String objectType, String schema, String table, String procedure) {
		return emptyObject;
	}

	private Object getCachedValue(String cacheKey) {
		// only one thread adds the entry for a key
		if (cache.containsKey(cacheKey) == false) {
			synchronized (cache) {
				if (!cache.containsKey(cacheKey))
					cache.put(cacheKey, new Object());
			}
		}
		return cache.get(cacheKey);
	}

	private String buildCacheKey(String objectType, String schema, String table, String procedure) {
		// Example: ("COLUMNS", "dbo", "Orders", null) gives COLUMNS\0DBO\0ORDERS\0\0; null and
		// empty parts both leave an empty slot, and upper-casing makes lookups ignore case.
		StringBuilder buf = new StringBuilder();
		if (!StringUtil.isEmpty(objectType))
			buf.append(objectType);
		buf.append("\0");
		if (!StringUtil.isEmpty(schema))
			buf.append(schema);
		buf.append("\0");
		if (!StringUtil.isEmpty(table))
			buf.append(table);
		buf.append("\0");
		if (!StringUtil.isEmpty(procedure))
			buf.append(procedure);
		buf.append("\0");
		return buf.toString().toUpperCase();
	}

	/** Table lists by catalog, schema pattern, table pattern and types. **/
	private final Hashtable<String, TableInfo[]> tables = new Hashtable<String, TableInfo[]>();

	/** Column lists by catalog, schema pattern and table pattern. **/
	private final Hashtable<String, ColumnDef[]> columns = new Hashtable<String, ColumnDef[]>();

	/** The tables kept for the lookup, or null when none are kept. **/
	public TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) {
		// The catalog fills the first slot and the comma-joined types the last, so a null types
		// array and an empty one give the same key.
		return tables.get(buildCacheKey(catalog, schemaPattern, tableNamePattern, types == null ? null : String.join(",", types)));
	}

	public void putTables(String catalog, String schemaPattern, String tableNamePattern, String[] types, TableInfo[] infos) {
		tables.put(buildCacheKey(catalog, schemaPattern, tableNamePattern, types == null ? null : String.join(",", types)), infos);
	}

	/** The columns kept for the lookup, or null when none are kept. **/
	public ColumnDef[] getColumns(String catalog, String schemaPattern, String tableNamePattern) {
		// Column keys leave the last slot empty and hold the table in the third slot, which remove
		// reads.
		return columns.get(buildCacheKey(catalog, schemaPattern, tableNamePattern, null));
	}

	public void putColumns(String catalog, String schemaPattern, String tableNamePattern, ColumnDef[] cols) {
		columns.put(buildCacheKey(catalog, schemaPattern, tableNamePattern, null), cols);
	}

	/**
	 * Forgets the columns kept for the table and every table list (a list may hold it); a null table forgets
	 * everything.
	 **/
	public void remove(String objectType, String catalog, String schema, String table, String procedure) {
		// A null or empty table clears both maps.
		if (StringUtil.isEmpty(table)) {
			clear();
			return;
		}
		// Every table list goes, since any of them may include the table; a column entry goes only
		// when its third slot equals the table ignoring case, e.g. key CAT\0DBO\0ORDERS\0\0 is
		// removed for table "orders".
		tables.clear();
		columns.keySet().removeIf(key -> key.split("\0", -1)[2].equalsIgnoreCase(table));
	}

	public void clear() {
		tables.clear();
		columns.clear();
	}

}
