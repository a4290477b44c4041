package BriteTix;

/**
 * The description of one column: name, type, size and flags.
 */
public class BaseItem {
	private String name;
	private int dataType;
	private boolean autoIncrement;
	private int size;
	private boolean nullable;
	private int precision;
	private Object defaultValue;
	private boolean searchable;
	private int scale;
	private String label;
	private boolean readOnly;
	private String tableName;
	private String description;
	private boolean key;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getDataType() { return dataType; }
	public void setDataType(int dataType) { this.dataType = dataType; }
	public boolean isAutoIncrement() { return autoIncrement; }
	public void setAutoIncrement(boolean autoIncrement) { this.autoIncrement = autoIncrement; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public boolean isNullable() { return nullable; }
	public void setNullable(boolean nullable) { this.nullable = nullable; }
	public int getPrecision() { return precision; }
	public void setPrecision(int precision) { this.precision = precision; }
	public Object getDefaultValue() { return defaultValue; }
	public void setDefaultValue(Object defaultValue) { this.defaultValue = defaultValue; }
	public boolean isSearchable() { return searchable; }
	public void setSearchable(boolean searchable) { this.searchable = searchable; }
	public int getScale() { return scale; }
	public void setScale(int scale) { this.scale = scale; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public boolean isKey() { return key; }
	public void setKey(boolean key) { this.key = key; }
}
