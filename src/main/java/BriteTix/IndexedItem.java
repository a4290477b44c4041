/*
 * A BaseItem with an extra position index, -1 until set, which clone carries over.
 */
package BriteTix;

public class IndexedItem extends BaseItem {

	private int index = -1;

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Makes a fresh instance of the runtime class through its no-argument constructor, not
	 * super.clone, then copies each listed property and the index; failure to instantiate becomes
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		IndexedItem item;
		try {
			item = (IndexedItem) getClass().newInstance();
		} catch (InstantiationException ex) {
			throw new CloneNotSupportedException();
		} catch (IllegalAccessException ex2) {
			throw new CloneNotSupportedException();
		}
		item.setName(this.getName());
		item.setDataType(this.getDataType());
		item.setAutoIncrement(this.isAutoIncrement());
		item.setSize(this.getSize());
		item.setNullable(this.isNullable());
		item.setPrecision(this.getPrecision());
		item.setDefaultValue(this.getDefaultValue());
		item.setSearchable(this.isSearchable());
		item.setScale(this.getScale());
		item.setLabel(this.getLabel());
		item.setReadOnly(this.isReadOnly());
		item.setTableName(this.getTableName());
		item.setDescription(this.getDescription());
		item.setKey(this.isKey());
		item.setIndex(this.getIndex());
		return item;
	}

}
