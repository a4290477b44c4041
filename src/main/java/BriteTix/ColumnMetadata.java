package BriteTix;

import java.sql.SQLException;
import java.sql.Types;

/**
 * SQL result set column attributes retrieved from a SQL query result.
 */
public class ColumnMetadata implements java.sql.ResultSetMetaData
{
	/** The defined columns for the entity being queried. */
	private ColumnDef[] columns;
	/** The display sized for the defined columns. */
	private int[] displaySizes;
	/** The database connection. */
	private JdbcConnection connection;
	/** The query node that corresponds to these attributes. */
	private ParentNode parent;
	/** The type context. */
	private TypeContext typeContext;
	/** Cached type names of the columns. */
	private String[] columnTypeNames;
	/** If <code>true</code>, use the column alias return names instead of real. */
	private boolean useLabelAsName;
	/** If <code>true</code>, then negative scale is allowed. */
	private boolean supportsNegativeScale;
	/** If <code>true</code>, then the metadata is case-sensitive. @see #isCaseSensitive(int) */
	private boolean caseSensitive;

	/**
	 * Constructs the dataset attributes.
	 * @param connection The database connection.
	 * @param cols The defined columns for the entity being queried.
	 * @param parent The query node that corresponds to these attributes.
	 */
	public ColumnMetadata(JdbcConnection connection, ColumnDef[] cols, ParentNode parent)
	{
		this.connection = connection;
		this.columns = cols;
		// Display sizes are computed once, here. The connection must be set first, because the
		// calculator comes from its driver.
		this.displaySizes = computeDisplaySizes(this.columns);
		this.parent = parent;
		this.useLabelAsName = this.connection.getSettings().getBoolean("UseColumnLabelAsColumnName", false);
		this.supportsNegativeScale = this.connection.getSettings().getFlag(ConnectionFlag.SupportsNegativePrecisionScale, false);
		this.typeContext = this.connection.getSettings().getTypeContext();
		this.caseSensitive = this.connection.getSettings().getDialect().caseSensitive;
		// With null columns the column count is 0 and there is no type-name cache.
		if (this.columns != null)
			this.columnTypeNames = new String[cols.length];
	}

	/**
	 * Getter for the column count.
	 * @return The number of columns stored.
	 * @throws SQLException If failed to get column count.
	 */
	public int getColumnCount() throws SQLException
	{
		return (null == columns) ? 0 : columns.length;
	}

	/**
	 * Indicates if a column is autoincrementing.
	 * @param column The column.
	 * @return <code>true</code> if is a autoincrementing column.
	 * @throws SQLException If failed to get return value.
	 */
	public boolean isAutoIncrement(int column) throws SQLException
	{
		// Column indexes are 1-based, as in JDBC, so column 1 reads columns[0]. There is no range
		// check, so an index out of range throws ArrayIndexOutOfBoundsException.
		return columns[column - 1].isAutoIncrement();
	}

	/**
	 * Indicates if a column is case sensitive.
	 * @param column The column.
	 * @return <code>true</code> if the column is case sensitive.
	 * @throws SQLException If failed to get return value.
	 */
	public boolean isCaseSensitive(int column) throws SQLException
	{
		// Every column gets the same answer, taken from the dialect.
		return caseSensitive;
	}

	/**
	 * Indicates if a column is searchable.
	 * @param column The column.
	 * @return <code>false</code>.
	 * @throws SQLException If failed to get return value.
	 */
	public boolean isSearchable(int column) throws SQLException
	{
		return false;
	}

	/**
	 * Indicates if a column is a cash value.
	 * @param column The column.
	 * @return <code>false</code>.
	 * @throws SQLException If failed to get return value.
	 */
	public boolean isCurrency(int column) throws SQLException
	{
		return false;
	}

	/** Indicates if a column disallows <code>null</code>. */
	public static final int columnNoNulls = 0;
	/** Indicates if a column allows <code>null</code>. */
	public static final int columnNullable = 1;
	/** Indicates if a column may allow <code>null</code>. */
	public static final int columnNullableUnknown = 2;
	public static final int METADATA_CALL_INFO = 5;

	/**
	 * Indicates if a column allows <code>null</code>.
	 * @param column The column.
	 * @return A nullable constant.
	 * @see #columnNoNulls
	 * @see #columnNullable
	 * @throws SQLException If failed to get return value.
	 */
	public int isNullable(int column) throws SQLException
	{
		return columns[column - 1].isNullable() ? columnNullable : columnNoNulls;
	}

	/**
	 * Indicates if a column allows signed values.
	 * @param column The column.
	 * @return <code>true</code> if a column is signed.
	 * @throws SQLException If failed to get return value.
	 */
	public boolean isSigned(int column) throws SQLException
	{
		String value = null;
		ColumnDef columnType = columns[column - 1];
		// An explicit IsUnsigned attribute wins: the column is signed only when the attribute is
		// "false", ignoring case. Without it, only the listed numeric types are signed, so TINYINT
		// and REAL are reported unsigned.
		value = columnType.getAttribute("IsUnsigned");
		if (value != null)
			return StringUtil.equalsIgnoreCase("false", value);
		switch (columnType.getSqlType())
		{
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.INTEGER:
		case Types.NUMERIC:
		case Types.SMALLINT:
			return true;
		}
		return false;
	}

	/**
	 * Get the column display size
	 * @param column The column.
	 * @return The column display size.
	 * @throws SQLException If failed to get column display size.
	 */
	public int getColumnDisplaySize(int column) throws SQLException
	{
		return displaySizes[column - 1];
	}

	/**
	 * Get the column label.
	 * @param column The column.
	 * @return The column label.
	 * @see #getColumnName(int)
	 * @throws SQLException If failed to get column label.
	 */
	public String getColumnLabel(int column) throws SQLException
	{
		String columnLabel = columns[column - 1].getLabel();
		// Falls back to the column name when the label is null or empty.
		if (!StringUtil.isNullOrEmpty(columnLabel))
			return columnLabel;
		return columns[column - 1].getName();
	}

	/**
	 * Get the column name.
	 * @param column The column.
	 * @return The column name.
	 * @see #getColumnLabel(int)
	 * @throws SQLException If failed to get column name.
	 */
	public String getColumnName(int column) throws SQLException
	{
		if (useLabelAsName)
			return getColumnLabel(column);
		return columns[column - 1].getName();
	}

	/**
	 * Get the column schema name.
	 * @param column The column.
	 * @return The column schema name.
	 * @throws SQLException If failed to get name.
	 */
	public String getSchemaName(int column) throws SQLException
	{
		return columns[column - 1].getSchemaName();
	}

	/**
	 * Get the column precision.
	 * @param column The column.
	 * @return The column precision.
	 * @throws SQLException If failed to get precision.
	 */
	public int getPrecision(int column) throws SQLException
	{
		int sqlType = getColumnType(column);
		int precision = columns[column - 1].getPrecision();
		// A negative precision is reported as 0. Numeric types report their numeric precision
		// rather than the stored precision.
		if (precision > -1)
		{
			switch (sqlType)
			{
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				return columns[column - 1].getNumericPrecision();
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.VARCHAR:
			case Types.BOOLEAN:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case 66647:
				return precision;
			case Types.INTEGER:
			{
				// An integerprecision setting other than -1 applies to every INTEGER column. For
				// example, 10 makes each one report 10.
				int precisionOverride = connection.getSettings().getInt("integerprecision", -1);
				if (-1 != precisionOverride)
					return precisionOverride;
				else
					return columns[column - 1].getNumericPrecision();
			}
			default:
				return precision;
			}
		}
		return 0;
	}

	/**
	 * Get the column scale.
	 * @param column The column.
	 * @return The column scale.
	 * @throws SQLException If failed to get scale.
	 */
	public int getScale(int column) throws SQLException
	{
		int scale = columns[column - 1].getScale();
		// A negative scale is returned only when the connection allows it. Otherwise, for example,
		// -2 becomes 0.
		if (supportsNegativeScale)
			return scale;
		return (scale > -1) ? scale : 0;
	}

	/**
	 * Get the columns table name.
	 * @param column The column.
	 * @return The column table name.
	 * @throws SQLException If failed to get table name.
	 */
	public String getTableName(int column) throws SQLException
	{
		// When labels stand in for names, the table name is reported empty.
		if (useLabelAsName)
			return "";
		return columns[column - 1].getTableName();
	}

	/**
	 * Get the column catalog name.
	 * @param column The column.
	 * @return The column catalog name.
	 * @throws SQLException If failed to get catalog name.
	 */
	public String getCatalogName(int column) throws SQLException
	{
		return columns[column - 1].getCatalogName();
	}

	/**
	 * Get the column object type.
	 * @param column The column.
	 * @return The column object type.
	 * @throws SQLException If failed to get object type.
	 */
	public String getColumnClassName(int column) throws SQLException
	{
		return SqlTypeMapper.getJavaClassName(getColumnType(column));
	}

	/**
	 * Get the column SQL type.
	 * @param column The column.
	 * @return The column SQL type.
	 * @throws SQLException If failed to get SQL type.
	 */
	public int getColumnType(int column) throws SQLException
	{
		return columns[column - 1].getSqlType();
	}

	/**
	 * Get the column type name.
	 * @param column The column.
	 * @return The column type name.
	 * @throws SQLException If failed to get type name.
	 */
	public String getColumnTypeName(int column) throws SQLException
	{
		// Type names are resolved on first use and cached per column. A null result is not cached,
		// so it is resolved again on the next call.
		if (null == columnTypeNames[column - 1])
		{
			ColumnDef col = columns[column - 1];
			String typeName = null;
			try
			{
				typeName = TypeNameResolver.getTypeName(col, typeContext);
			}
			catch (DataException e)
			{
				// Resolution errors are converted to SQLException to keep the JDBC-style
				// signature.
				throw SqlExceptionFactory.create(e);
			}
			columnTypeNames[column - 1] = typeName;
		}
		return columnTypeNames[column - 1];
	}

	/**
	 * Indicates if the column is read-only.
	 * @param column The column.
	 * @return <code>true</code> if column is read-only.
	 * @throws SQLException If failed to get return value.
	 */
	public boolean isReadOnly(int column) throws SQLException
	{
		return columns[column - 1].isReadOnly();
	}

	/**
	 * Indicates if the column is writable.
	 * @param column The column.
	 * @return <code>true</code> if column is writable.
	 * @throws SQLException If failed to get return value.
	 */
	public boolean isWritable(int column) throws SQLException
	{
		return !isReadOnly(column);
	}

	/** Always <code>false</code>. @see #isWritable(int) */
	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		return false;
	}

	/** Returns this object if it is an instance of the given class. */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this class or its supertypes can be unwrapped. Any other class throws SQLException.
		if (iface.isAssignableFrom(this.getClass()))
			return iface.cast(this);
		throw new SQLException("Cannot unwrap to " + iface.getName());
	}

	/** Indicates if this object is an instance of the given class. */
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	/**
	 * Get the column attribute value.
	 * @param column The column.
	 * @param name The attribute name.
	 * @return The value of the attribute.
	 */
	String getColumnAttribute(int column, String name)
	{
		return columns[column - 1].getAttribute(name);
	}

	/**
	 * Compute the display sizes for the defined columns.
	 * @param cols The defined columns.
	 * @return An array of the column display sizes.
	 */
	private int[] computeDisplaySizes(ColumnDef[] cols)
	{
		if (null == cols)
			return null;
		int numCols = cols.length;
		int[] sizes = new int[numCols];
		DisplaySizeCalculator calculator = connection.driver.getDisplaySizeCalculator();
		for (int i = 0; i < numCols; i++)
		{
			ColumnDef col = cols[i];
			// A column counts as a foreign key for sizing if it is marked as one or has a
			// non-empty References attribute.
			sizes[i] = calculator.getDisplaySize(col.getSqlType(), col.getPrecision(), col.getScale(), col.getLength(), col.isForeignKey() || !StringUtil.isNullOrEmpty(col.getAttribute("References")));
		}
		return sizes;
	}

}
