/*
 * Rows compare equal through compare with the stored query context, and hash with string values
 * lowercased when that context is case-insensitive, so rows differing only in case hash alike;
 * setRowType goes to the source row when one exists.
 */
package BriteTix;

class CaseInsensitiveRow extends BaseRow
{
	public CaseInsensitiveRow(String a_name, LinkedQuery a_linkedQuery, QueryContext a_queryContext)
	{
		super(a_name, a_linkedQuery);
		m_queryContext = a_queryContext;
	}

	public CaseInsensitiveRow(QueryContext a_queryContext)
	{
		this("", null, a_queryContext);
	}
	
	public void setRowType(int a_rowType)
	{
		if(getSourceRow() != null)
			getSourceRow().setRowType(a_rowType);
		else
			super.setRowType(a_rowType);
	}
	
	public boolean equals(Object a_obj)
	{
		return compare((RowField)a_obj, m_queryContext) == 0;
	}
	
	/**
	 * Folds each non-null field with the usual 31-multiplier hash, lowercasing strings first; null
	 * values add 0, so values "A","b" give 31*(31+"a".hashCode())+"b".hashCode().
	 */
	public int hashCode()
	{
		if(!m_queryContext.isCaseInsensitive())
			return super.hashCode();
		
		int result = 1;
		for(RowField field : this)
		{
			if(field == null)
				continue;
			Object value = field.getValue();
			if(value instanceof String)
				value = ((String)value).toLowerCase();
			result = 31 * result + (value == null ? 0 : value.hashCode());
		}
		return result;
	}
	
	private QueryContext m_queryContext;
	
	public static String rowValue = "ROWVALUE";
}
