package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One instance serves one statement. The constructor fixes the statement and the mode, while
 * objectName, sqlMode and recordDefinition can be changed later through setters. Each init, build
 * or get call recomputes its output from the values current at that moment.
 */
public class FilterBuilder
{
    /**
     * Compared case-insensitively against object names to pick per-object rules. It stays null
     * until setObjectName is called.
     */
    private String objectName;
    /**
     * Set only by initCriteria in non-SQL mode, as the statement's row limit in decimal text, or
     * "0" when the limit is negative.
     */
    private String maxRecords;
    /**
     * Filter text from the last initCriteria or initFromQuery: SQL-style text or XML elements,
     * depending on sqlMode at that moment.
     */
    private String criteria;
    /**
     * Each entry reads "column,asc" or "column,desc". The list is replaced, not appended to,
     * whenever a non-SQL init call rebuilds it.
     */
    private ArrayList<String> sortList = new ArrayList<String>();
    /**
     * Comma-separated mapped column names, in the order buildFieldMap or addGroupFields first met
     * them.
     */
    private StringBuilder fieldList = new StringBuilder();
    /**
     * In SQL mode it maps each mapped column name to its lowercased SQL name. For group fields in
     * non-SQL mode it maps "GROUP.COLUMN" to the group alias instead.
     */
    private Hashtable<String,String> fieldMap = new Hashtable<String,String>();
    /**
     * Column-to-value pairs taken from AccountBalanceByDimensions conditions. Nothing in this
     * class clears it, so entries pile up over repeated walks.
     */
    private Hashtable<String,String> dimensionMap = new Hashtable<String,String>();
    /**
     * Stays null until applyUpdate runs in UPDATE mode, which replaces it with a fresh list on
     * each call.
     */
    private ArrayList<String> updatedColumns;
    /**
     * Comma-separated key values from the last initDeleteCriteria.
     */
    private String deleteCriteria;
    /**
     * Filled during a criteria walk when hasUpdateTarget is set: it takes the value of the last
     * comparison on updateColumn or on a key field.
     */
    private String updateValue = "";
    /**
     * Set by applyUpdate to the key column, and switched during the walk to whichever matching
     * column supplied updateValue.
     */
    private String updateColumn = "";
    /**
     * Once applyUpdate sets it for a tableKind 1 object, it stays true, so every later criteria
     * walk on this instance also captures values.
     */
    private boolean hasUpdateTarget = false;
    /**
     * True selects SQL-style text and SQL operator names; false selects XML elements and names
     * such as "equalto".
     */
    private boolean sqlMode = true;
    private ParentNode query;
    private FieldMap recordDefinition = null;
    private Hashtable<String,String> approvalStatusCodes;
    private Hashtable<String,String> warehouseStatusCodes;
    /**
     * Chooses the update path in applyUpdate, the key rule in collectUpdateCriteria and whether
     * getRecordNo reads a record number.
     */
    private StatementType mode;
    private Hashtable<String,String> contractStatusCodes;
    private Hashtable<String,String> accountTypeCodes;
    /**
     * Lets a LIKE comparison inside a NOT tell the NOT handler that it already removed the opening
     * <notequalto> tag, so no closing tag is added. appendCondition resets it on entry.
     */
    private boolean skipNotClose = false;
    /**
     * Entries have the form "OBJECT:COLUMN" in upper case. isColumnExcluded matches them only in
     * SQL mode, and a match drops the condition.
     */
    private static final String[] excludedColumns = {"ITEM:UOM_SOUOMDETAIL_CONVFACTOR",
    												 "ITEM:UOM_SOUOMDETAIL_CONVFACTOR",
    												 "ITEM:UOM_INVUOMDETAIL_UNIT",
    												 "ITEM:BASEPRICE",
    												 "ITEM:IONORDER",
    												 "CUSTOMER:DISPLAYCONTACT_CONTACTNAME",
    												 "CUSTOMER:DISPLAYCONTACT_PREFIX",
    												 "CUSTOMER:DISPLAYCONTACT_INITIAL",
    												 "CUSTOMER:DISPLAYCONTACT_TAXGROUP",
    												 "PROJECT:PROJECTCATEGORY",
    												 "PROJECT:PROJECTSTATUS",
    												 "PROJECT:STATUS",
    												 "SODOCUMENTPARAMS:CATEGORY",
    												 "SODOCUMENTPARAMS:CONVTYPE",
    												 "PODOCUMENTPARAMS:DELTYPE",
    												 "PODOCUMENTPARAMS:CONVTYPE",
    												 "PODOCUMENTPARAMS:WAREHOUSESELMETHOD",
    												 "PODOCUMENTPARAMS:CUST_VEND",
    												 "PODOCUMENTPARAMS:SALE_PUR_TRANS",
    												 "PODOCUMENTPARAMS:CATEGORY",
    												 "PODOCUMENTPARAMS:DOCCLASS",
    												 "PODOCUMENTPARAMS:EDITTYPE",
    												 "ARADVANCE:STATE",
    												 "APBILL:STATE"							};
    /**
     * Column names skipped from field lists, but only for objects listed in
     * IntacctRequestBuilder.reservedKeyObjects.
     */
    private static final String[] reservedKeys = {"MEMBERFILTERS",
                                                  "SORTFIELD",
                                                  "CONDITIONTYPE"};

    /**
     * Builds the four display-text-to-code tables used when rewriting state and type values.
     * objectName is left unset here.
     */
    public FilterBuilder(ParentNode query, FieldMap recordDefinition, StatementType mode)
    {
        this.recordDefinition = recordDefinition;
        this.mode = mode;
        this.query = query;
        initApprovalStatusCodes();
        initContractStatusCodes();
        initAccountTypeCodes();
        initWarehouseStatusCodes();
    }

	/**
	 * Escapes s through StringUtil.escape. In SQL mode it first escapes quotes and backslashes with a
	 * backslash, as the query text reads them, and wraps s in single quotes. Null passes through as null.
	 */
	private static String escapeQuoted(String s, boolean isSQLMode)
	{
		if (s != null)
		{
            if (isSQLMode)
            {
			    // Backslashes are doubled before quotes are escaped, so the backslashes added in
			    // front of quotes are not doubled again. For example, a\b'c becomes a\\b\'c.
			    s = s.replace("\\", "\\\\").replace("'", "\\'");
            }

			s = StringUtil.escape(s);

            if (isSQLMode)
            {
			    s = "'" + s + "'";
            }
		}

		return s;
	}

    /**
     * The sqlMode argument is supplied by the caller, not read from the field. When it is false, a
     * column named recordno or a key column qualifies. When it is true, the column must carry a
     * true other:isDeleteKey attribute. A null column never qualifies.
     */
    private static boolean isDeleteRecord(ColumnDef col, boolean sqlMode) throws DataException {

        if (col == null) {
            return false;
        }
        else if (!sqlMode) {
            if (StringUtil.equalsIgnoreCase(col.getName(), "recordno")) {
                return true;
            }

            return col.isKey();
        }
        else {
            return StringUtil.toBoolean(col.getAttribute("other:isDeleteKey"), false);
        }
    }

	/**
	 * Parses s leniently through DateTime.parse. With bDT set, the value is converted to local
	 * time and formatted with hours, minutes and seconds; otherwise only month, day and year are
	 * kept. A parse failure is rethrown as a data-source error that quotes s.
	 */
	private static String formatDateValue(String s, boolean bDT) throws DataException
	{
		DateTime dt;

		try
		{
			dt = DateTime.parse(s,false,true);
		}
		catch (DataException dex)
		{
			throw ErrorFactory.create (0, ErrorCategory.DATA_SOURCE, "Invalid Date/Time format specified (\" + {0} + \")",s);
		}

		if (bDT)
		{
			return dt.toLocal().format("MM/dd/yyyy HH:mm:ss");
		}
		else
		{
			return dt.format("MM/dd/yyyy");
		}
	}

	public String getCriteria()
	{
	    return criteria;
	}

	public ArrayList<String> getSortList()
	{
	    return sortList;
	}

	/**
	 * Returns the same value as getCriteria.
	 */
	public String getFilter()
	{
	    return getCriteria();
	}

	/**
	 * Returns the builder's own list, not a copy, so changes made by a caller show up in later
	 * getSortList calls.
	 */
	public ArrayList<String> getOrderBy()
	{
	    return getSortList();
	}

	/** The legacy (readByQuery) form of the criteria, which also carries the count requests. */
	public void setCountOnly(boolean value)
	{
	    // Only switches sqlMode: passing true selects SQL-style output, false selects XML output
	    // for the following walks.
	    setSqlMode(value);
	}

	/** The statement's row limit (TOP/LIMIT), -1 when it has none. */
	public int getMaxRows()
	{
	    return query instanceof SelectStatement ? ((SelectStatement) query).getMaxRows() : -1;
	}

	/**
	 * Stays null until initCriteria runs in non-SQL mode.
	 */
	public String getMaxRecords()
	{
	    return maxRecords;
	}

	public Hashtable<String,String> getFieldMap()
	{
	    return fieldMap;
	}

	/**
	 * Empty until a field map build has added a mapped column.
	 */
	public String getFieldList()
	{
	    return fieldList.toString();
	}

	public String getDeleteCriteria()
	{
	    return deleteCriteria;
	}

    /**
     * Rebuilds fieldMap and fieldList only; the criteria and the sort list are left as they were.
     */
    public void loadFields() throws DataException
    {
        buildFieldMap();
    }

    /** Builds the field map and list, the criteria and the sort list again from the statement. */
    public void reset() throws QueryException
    {
        try
        {
            // A QueryException passes through unchanged. Any other DataException is rewrapped as
            // an SQL-category QueryException with code 0, keeping its message and cause.
            initCriteria();
        }
        catch (QueryException e)
        {
            throw e;
        }
        catch (DataException e)
        {
            throw new QueryException(ErrorCategory.SQL, 0, e.getMessage(), e);
        }
    }

    /**
     * Rebuilds fieldMap and fieldList as a side effect, then gathers dimension values from the
     * WHERE tree into a new table, so the result holds only this walk's values.
     */
    public Hashtable<String,String> getDimensionValues() throws DataException
    {
        buildFieldMap();
        Hashtable<String,String> ferma = new Hashtable<String,String>();
        addDimensionValues(query.getWhere(), ferma);
        return ferma;
    }

    /**
     * The criteria always take their form from the current sqlMode. In non-SQL mode the statement
     * must be a SelectQuery, because it is cast to one to read the row limit and the ORDER BY.
     */
    public void initCriteria() throws DataException
    {
        buildFieldMap();
        criteria = buildCriteriaText();
        if (!sqlMode)
        {
            // A limit of 50 gives "50"; a negative limit, meaning none, gives "0".
            maxRecords = (((SelectQuery)query).getMaxRows() >= 0) ? ((SelectQuery)query).getMaxRows() + "" : (0+"");
            sortList = toSortList(((SelectQuery)query).getOrderBy());
        }
    }

    /**
     * For example, an ascending item on Name gives "Name,asc". Any order other than Asc is written
     * as "desc".
     */
    private ArrayList<String> toSortList(SortCollection<SortItem> sortItems)
    {
        ArrayList<String> sortList = new ArrayList<String>();

        for (SortItem sortItem : sortItems)
        {
            sortList.add(sortItem.getColumn() + "," + (sortItem.getOrder() == SortOrder.Asc ? "asc" : "desc"));
        }

        return sortList;
    }

    /**
     * Builds the criteria in delete form (isDelete true): NOT nodes are dropped and only
     * Whenmodified and key columns are kept. In non-SQL mode the statement must be a DeleteQuery
     * to supply its ORDER BY.
     */
    public void initFromQuery() throws DataException
    {
        criteria = buildCriteria(true);
        if (!sqlMode)
        {
            sortList = toSortList(((DeleteQuery)query).getOrderBy());
        }
    }

	/**
	 * Only AND-joined equality conditions on delete-key columns are accepted. Anything else raises
	 * error 393220.
	 */
	public void initDeleteCriteria() throws DataException
	{
	    deleteCriteria = buildDeleteCriteria();
	}

	public void applyUpdate(UpdateSink updateSink) throws DataException
	{
		// In any other mode nothing happens, and updatedColumns keeps its earlier value.
		if (mode == StatementType.UPDATE)
		{
			this.updatedColumns = new ArrayList<String>();
			// Kinds 0 and 2 collect every key equality from the WHERE clause. Kind 1 captures a
			// single identifier value during a criteria walk. Any other kind only resets
			// updatedColumns.
			int tableKind = IntacctRequestBuilder.getTableKind(this.objectName);
			if (tableKind == 0 ||
			    tableKind == 2)
			{
				applyPrimaryKeyUpdates(updateSink);
			}
            else if  (tableKind == 1)
            {
                this.hasUpdateTarget = true;
                // The first column is the fallback when the record definition marks no column as a
                // key.
                ColumnDef cd = recordDefinition.getColumns()[0];

                for (ColumnDef col : recordDefinition.getColumns())
                {
                    if (col.isKey())
                    {
                        cd = col;
                        break;
                    }
                }

                // Together with hasUpdateTarget, this tells the criteria walk below which column's
                // value to capture.
                this.updateColumn = cd.getName();
                // Walking the criteria captures the value of the update column.
                buildCriteriaText();
                if (!StringUtil.isEmpty(this.updateValue))
                {
                    // The capture can change updateColumn to another key field, so cd is looked
                    // up again for the captured column.
                    if (!StringUtil.equalsIgnoreCase(this.updateColumn, cd.getName()))
                    {
                        cd = recordDefinition.getColumn(this.updateColumn);
                    }
                    // The captured value is stored under the column's other:internalname
                    // attribute, not under its SQL name.
                    updateSink.put(cd.getAttribute("other:internalname"), this.updateValue);
                    this.updatedColumns.add(this.updateColumn);
                }
            }
		}
	}

	/**
	 * Walks a SELECT field group and its nested groups. Plain fields are mapped through
	 * IntacctRequestBuilder.mapColumnName, and fields that map to nothing are skipped.
	 */
	private void addGroupFields(FilterGroup group) throws DataException
	{
	    ColumnDef cd = null;
        for (Criteria c : group.getChildren())
        {
            if (c instanceof FilterField)
            {
                FilterField group_field = (FilterField)c;
                // A wildcard in a group maps the group's key column, or the first column when none
                // is a key, to the group alias. It then returns, so later children of this group
                // and of any enclosing group call are not read.
                if (group_field instanceof WildcardField)
                {
                    cd = recordDefinition.getColumns()[0];

                    for (ColumnDef col : recordDefinition.getColumns())
                    {
                        if (col.isKey())
                        {
                            cd = col;
                            break;
                        }
                    }

                    this.fieldMap.put(group.getName().toUpperCase() + "." + cd.getName().toUpperCase(), group.getAlias());
                    return;
                }
                else if (group_field instanceof FilterGroup)
                {
                    this.addGroupFields((FilterGroup)group_field);
                }
                else
                {
                    String column_name = group_field.getName().toLowerCase();
                    String xml_column_name = IntacctRequestBuilder.mapColumnName(column_name, recordDefinition);
                    if (!StringUtil.isEmpty(xml_column_name))
                    {
                        // The duplicate check looks at the map's values. In SQL mode those values
                        // are lowercased column names, so a field listed twice is added once.
                        if (!this.fieldMap.containsValue(column_name))
                        {
                        	if (sqlMode)
                        	{
                        		this.fieldMap.put(xml_column_name, column_name);
                                if (this.fieldList.length() > 0) { this.fieldList.append(","); }
                                this.fieldList.append(xml_column_name);
                        	}
                        	else
                            {
                                // In non-SQL mode the group alias is recorded under "GROUP.COLUMN"
                                // and fieldList is left unchanged.
                                this.fieldMap.put(group.getName().toUpperCase() + "." + xml_column_name, group.getAlias());
                            }
                        }
                    }
                }
            }
        }
    }

    private void buildFieldMap() throws DataException {

        // Both outputs are cleared first, so each call reflects only the current SELECT fields.
        // For any other statement type they stay empty.
        this.fieldMap.clear();
        this.fieldList.setLength(0);
        if ((query instanceof SelectQuery) && (((SelectQuery)query).getFields() != null))
        {
            ResultFieldCollection fields = ((SelectQuery)query).getFields();
            for (FilterField field : fields)
            {
                if (field instanceof ExcludedField) {
                    continue;
                }

                if (field instanceof FilterGroup)
                {
                	this.addGroupFields((FilterGroup)field);
                }
                else if (field instanceof WildcardField)
                {
                    // A plain wildcard discards anything already mapped and lists every column of
                    // the record definition. It then returns, so fields after it are never read.
                    this.fieldMap.clear();
                    this.fieldList.setLength(0);
                    for (int i = 0; i < this.recordDefinition.getColumnCount(); i++)
                    {
                        String column_name = this.recordDefinition.getColumnName(i).toLowerCase();
                        String xml_column_name = IntacctRequestBuilder.mapColumnName(column_name, recordDefinition);

                        // Reserved keys are dropped only for objects listed in reservedKeyObjects;
                        // other objects keep columns with those names.
                        if (isReservedKey(column_name, this.objectName))
                        {
                            continue;
                        }
                        if (!StringUtil.isEmpty(xml_column_name))
                        {
                            this.fieldMap.put(xml_column_name, column_name);
                            if (this.fieldList.length() > 0) { this.fieldList.append(","); }
                            this.fieldList.append(xml_column_name);
                        }
                    }
                    return;

                }
                else
                {
                    // The reserved-key check here uses the field name as written, before it is
                    // lowercased.
                    if (isReservedKey(field.getName(), this.objectName))
                    {
                        continue;
                    }

                    String column_name = field.getName().toLowerCase();
                    String xml_column_name = IntacctRequestBuilder.mapColumnName(column_name, recordDefinition);
                    if (!StringUtil.isEmpty(xml_column_name))
                    {
                        // For example, SELECT Name, name yields one entry, because the second
                        // lowercases to a value already in the map.
                        if (!this.fieldMap.containsValue(column_name))
                        {
                            this.fieldMap.put(xml_column_name, column_name);
                            if (this.fieldList.length() > 0) { this.fieldList.append(","); }
                            this.fieldList.append(xml_column_name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when objectName is one of IntacctRequestBuilder.reservedKeyObjects and
     * column_name is one of reservedKeys.
     */
    private static boolean isReservedKey(String column_name, String objectName)
    {
        boolean isReserved = false;

        if (StringUtil.inArray(IntacctRequestBuilder.reservedKeyObjects, objectName, true))
        {
            if (StringUtil.inArray(reservedKeys, column_name, true))
            {
                isReserved = true;
            }
        }

        return isReserved;
    }

	/**
	 * Joins the formatted value of each accepted condition with commas. For example, RecordNo = 5
	 * AND RecordNo = 7 gives "5,7" when RecordNo is a delete key and its value needs no date or
	 * boolean conversion. An empty WHERE gives "".
	 */
	private String buildDeleteCriteria() throws DataException
	{
		StringBuilder purpose = new StringBuilder();
		appendDeleteCriteria(this.query.getWhere(), purpose);
		return purpose.toString();
	}

    private void appendDeleteCriteria(Criteria criteria, StringBuilder criteria_xml) throws DataException
    {
        ParsedValue column = new ParsedValue();
        ParsedValue value = new ParsedValue();

        if (criteria instanceof AndOrExpression)
        {
            AndOrExpression and_node = (AndOrExpression)criteria;
            // OR is rejected, because a comma-separated key list can only express a conjunction.
            if (and_node.getOperator() != LogicalOperator.And)
            {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Invalid parameters in {0} statement.", "update or delete");
            }
            appendDeleteCriteria(and_node.getLeft(), criteria_xml);
            appendDeleteCriteria(and_node.getRight(), criteria_xml);
        }
        else if (criteria instanceof ComparisonCriteria)
        {
            ComparisonCriteria comp_node = (ComparisonCriteria)criteria;
            if (comp_node.getOperator() != Operator.EQUAL)
            {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "{0} operator is not supported.", comp_node.getOperatorText());
            }

            // Only column = literal comparisons are accepted. Node types other than AND/OR and
            // comparisons, such as NOT, fall through both branches and add nothing.
            if (!(comp_node.getLeft() instanceof ColumnExpression) || !(comp_node.getRight() instanceof ValueExpression))
            {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Invalid parameters in {0} statement.", "DELETE");
            }

            CriteriaHelper.parseValue((ValueExpression)comp_node.getRight(), value);
            CriteriaHelper.parseColumn((ColumnExpression)comp_node.getLeft(), column, recordDefinition, "other:internalname");

            // The true argument makes the column qualify through its other:isDeleteKey attribute,
            // whatever sqlMode is.
            if (!isDeleteRecord(column.column, true))
            {
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "{0} column is not supported in the {1} statement.", column.column.getName(), "DELETE");
            }

            String app = formatValue(column, value);
            // Values after the first are prefixed with a comma.
            criteria_xml.append(criteria_xml.length()==0 ? app : "," + app);
        }
    }

	private void applyPrimaryKeyUpdates(UpdateSink updateSink) throws DataException
	{
		ArrayList<ParsedValue> primaryKeys = new ArrayList<ParsedValue>();
		collectUpdateCriteria(this.query.getWhere(), primaryKeys);

		// At least one key equality is required; otherwise the update cannot name its record and
		// error 393220 is raised.
		if (primaryKeys.size() > 0)
		{
			for (ParsedValue key : primaryKeys)
			{
			    // Each key value is stored under the column's other:internalname attribute and its
			    // SQL name is recorded, in WHERE order.
			    updateSink.put(key.column.getAttribute("other:internalname"), key.value);
                updatedColumns.add(key.column.getName());

			}
		}
		else
		{
			throw ErrorFactory.create(393220, ErrorCategory.SQL, "{0} is required in WHERE clause.", "Valid primary key", "UPDATE");
		}
	}

	private void collectUpdateCriteria(Criteria criteria, ArrayList<ParsedValue> primaryKeys) throws DataException
	{
		ParsedValue column = new ParsedValue();
		ParsedValue value = new ParsedValue();

		if (criteria instanceof AndOrExpression)
		{
			AndOrExpression and_node = (AndOrExpression)criteria;
			// Any OR in the tree is rejected, because every collected condition must hold
			// together.
			if (and_node.getOperator() != LogicalOperator.And)
                throw ErrorFactory.create(393220, ErrorCategory.SQL, "Invalid parameters in {0} statement.", "update or delete");
			collectUpdateCriteria(and_node.getLeft(), primaryKeys);
			collectUpdateCriteria(and_node.getRight(), primaryKeys);
		}
		else if (criteria instanceof ComparisonCriteria)
		{
			ComparisonCriteria comp_node = (ComparisonCriteria)criteria;

            if (comp_node.getLeft() instanceof ColumnExpression && comp_node.getRight() instanceof ValueExpression)
            {
                CriteriaHelper.parseValue((ValueExpression)comp_node.getRight(), value);
                CriteriaHelper.parseColumn((ColumnExpression)comp_node.getLeft(), column, recordDefinition, "other:internalname");
                // toSqlOperator gives "=" only for EQUAL, so every other operator is rejected
                // below whatever sqlMode is.
                if (toSqlOperator(comp_node).equals("="))
                {

                    // In UPDATE mode this passes false, so recordno or key columns qualify. In
                    // other modes the other:isDeleteKey attribute decides.
                    boolean isInternal = (this.mode != StatementType.UPDATE);
                    boolean isDelete = isDeleteRecord(column.column, isInternal);
                	// Equalities on columns that are not keys are silently left out rather than
                	// rejected.
                	if (isDelete || FieldNameUtil.isKeyField(this.objectName, column.column.getName()))
                    {
                        ParsedValue p = new ParsedValue();
                        p.value = formatValue(column, value);
                        p.column = column.column;
                        primaryKeys.add(p);
                    }
                }
                else
                {
                    throw ErrorFactory.create(393220, ErrorCategory.SQL, "{0} operator is not supported.", comp_node.getOperatorText());
                }
            }
			else
            {
				throw ErrorFactory.create(393220, ErrorCategory.SQL, "Invalid parameters in {0} statement.", "UPDATE");
            }
		}
	}

    /**
     * The skipped flag returned by appendCondition is discarded; dropped conditions simply leave
     * no text.
     */
    private String buildCriteria(boolean isDelete) throws DataException
    {
        StringBuilder purpose = new StringBuilder();
        appendCondition(this.query.getWhere(), purpose, isDelete);
        return purpose.toString();
    }
	private String buildCriteriaText() throws DataException
	{
	    return buildCriteria(false);
	}
    /**
     * Descends through AND, OR and NOT alike, appending each non-empty value
     * CriteriaHelper.getColumnValue returns for recordno, followed by a comma, so the result keeps
     * a trailing comma. Values under a NOT are included too.
     */
    public void appendRecordNoFilter(Criteria criteria, StringBuilder sb)
    {
        if (criteria instanceof AndOrExpression)
        {
            AndOrExpression and_expression = (AndOrExpression)criteria;
            appendRecordNoFilter(and_expression.getLeft(), sb);
            appendRecordNoFilter(and_expression.getRight(), sb);
        }
        else if (criteria instanceof NotExpression)
        {
            NotExpression not_expression = (NotExpression)criteria;
            appendRecordNoFilter(not_expression.getOperand(), sb);
        }
        else if (criteria instanceof ComparisonCriteria)
        {
	        String cc = CriteriaHelper.getColumnValue(criteria, "recordno");
	        if (!StringUtil.isEmpty(cc)) {
	        	sb.append(cc).append(",");
	        }
        }
    }
    /**
     * Collects the items of every comparison of a RECORDNO column against a list, each followed by
     * a comma. For example, RECORDNO IN (3,4) gives "3,4,". The operator is not checked, and
     * conditions under a NOT are included.
     */
    public void appendRecordNoValues(Criteria criteria, StringBuilder sb)
    {
        if (criteria instanceof AndOrExpression)
        {
            AndOrExpression and_expression = (AndOrExpression)criteria;
            appendRecordNoValues(and_expression.getLeft(), sb);
            appendRecordNoValues(and_expression.getRight(), sb);
        }
        else if (criteria instanceof NotExpression)
        {
            NotExpression not_expression = (NotExpression)criteria;
            appendRecordNoValues(not_expression.getOperand(), sb);
        }
        else if (criteria instanceof ComparisonCriteria)
        {
	        ComparisonCriteria comparison = (ComparisonCriteria)criteria;
	        if ((comparison.getRight() instanceof ListExpression) &&
	        	(comparison.getLeft() instanceof ColumnExpression) &&
	        	StringUtil.equalsIgnoreCase(((ColumnExpression)comparison.getLeft()).getName(), "RECORDNO")) {
	        	Criteria[] list = ((ListExpression)(((ComparisonCriteria)criteria).getRight())).getItems();
		        for (int i = 0; i < list.length; i++) {
		            sb.append(list[i].getValue().getObject().toString()).append(",");
		        }
		    }
        }
    }
    /**
     * Answers only when the whole WHERE clause is one comparison with a column on the left; AND,
     * OR and NOT at the top give null. Outside supdoc the column name is not checked. An equality
     * gives its single value, and an IN list gives its values joined by commas, so RecordNo IN
     * (3,4) gives "3,4".
     */
    public String getRecordNoValue() {

        StringBuilder sb = new StringBuilder();
    	ExpressionBase node = this.query.getWhere();
	    if (node instanceof ComparisonCriteria) {
	        if (((ComparisonCriteria)node).getLeft() instanceof ColumnExpression)
	        {
	    		// For supdoc, a comparison on RecordNo or against a list yields null.
	    		if ((StringUtil.equalsIgnoreCase(((ColumnExpression)((ComparisonCriteria)node).getLeft()).getName(), "RecordNo") ||
	    			(((ComparisonCriteria)node).getRight() instanceof ListExpression)) &&
	    			StringUtil.equalsIgnoreCase(this.objectName, "supdoc")) {
	    			return null;
	    		}
	    	}
	    	else
	    	{
				return null;
	    	}

	        ParsedValue value = new ParsedValue();
    		if (((ComparisonCriteria)node).getRight() instanceof ValueExpression &&
    			((ComparisonCriteria)node).getOperator() == Operator.EQUAL) {

			    CriteriaHelper.parseValue((ValueExpression)((ComparisonCriteria)node).getRight(), value);
			    sb.append(value.getValue());
    		}
    		else if ((((ComparisonCriteria)node).getRight() instanceof ListExpression) &&
    				  ((ComparisonCriteria)node).getOperator() == Operator.IN) {
			    CriteriaHelper.parseList((ListExpression)((ComparisonCriteria)node).getRight(), value);
		        for (String recno : value.listValues) {
		            if (sb.length() > 0) {
		            	sb.append(",");
		            }
		            sb.append(recno);
		        }
	        }
	        else {
    			return null;
	        }
	    }
	    else {
	    	return null;
	    }
	    return sb.toString();
    }

	/**
	 * The three fragments are concatenated in the given order inside one <and> element, without
	 * escaping.
	 */
	public String wrapAnd(String ex1, String ex2, String ex3)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\t\t<and>\r\n");
		sb.append(ex1).append(ex2).append(ex3);
		sb.append("\t\t</and>\r\n");
		return sb.toString();
	}

    /**
     * For example, ("equalto", "NAME", "x") gives an <equalto> element holding <field>NAME</field>
     * and <value>x</value>, one tab deeper than the element tags. Field and value are inserted
     * without escaping.
     */
    public String wrapCondition(String type, String field, String value)
    {
		StringBuilder sb = new StringBuilder();
    	sb.append("\t\t<").append(type).append(">\r\n");
		sb.append("\t\t\t<field>").append(field).append("</field>\r\n");
    	sb.append("\t\t\t<value>").append(value).append("</value>\r\n");
    	sb.append("\t\t</").append(type).append(">\r\n");
        return sb.toString();
    }

	// Only simple comparison operators on recordno are accepted.
	protected boolean isRecordNoOperator(String col, String op)
	{
	    if (StringUtil.equalsIgnoreCase(col, "recordno") && !StringUtil.isEmpty(op))
	    {
		    return (StringUtil.equalsIgnoreCase(op,"=") ||
		 	        StringUtil.equalsIgnoreCase(op,"!=") ||
		 		    StringUtil.equalsIgnoreCase(op,">") ||
		 		    StringUtil.equalsIgnoreCase(op,">=") ||
		 		    StringUtil.equalsIgnoreCase(op,"<") ||
		 		    StringUtil.equalsIgnoreCase(op,"<="));
	    }
	    return false;
	}

	/**
	 * Only recordno comparisons become XML expressions; all other conditions are left out. With
	 * WHERE RecordNo > 10 AND Name = 'x', one expression is kept and no logical wrapper is
	 * written. No WHERE clause, or nothing kept, gives "".
	 */
	public String buildFilterXml() throws DataException
	{
		List<String> expressions = new ArrayList<String>();

		if (this.query.getWhere() == null)
		{
		    return "";
		}
		collectExpressions(this.query.getWhere(), expressions);

		if (expressions.isEmpty()) { return ""; }

		// Two or more expressions are wrapped in a logical "and" element; a single one is written
		// bare.
		boolean isAnd = expressions.size() > 1;
		StringBuilder sbXml = new StringBuilder();
	    sbXml.append("      <filter>\r\n");
		if (isAnd)
		{
		    sbXml.append("        <logical logical_operator=\"and\">\r\n");
		}

		for (int i=0; i < expressions.size(); i++)
		{
			sbXml.append(expressions.get(i));
		}

		if (isAnd)
		{
		    sbXml.append("        </logical>\r\n");
		}
		sbXml.append("      </filter>\r\n");
		return sbXml.toString();
	}

    /**
     * An OR node ends the walk of its own subtree, so nothing beneath it is collected. NOT nodes
     * and comparisons that are not column against literal are ignored.
     */
    private void collectExpressions(Criteria criteria, List<String> expressions) throws DataException
    {
    	if (criteria instanceof AndOrExpression)
    	{
    		AndOrExpression and_node = (AndOrExpression)criteria;
    		if (and_node.getOperator() != LogicalOperator.And) { return; }
            collectExpressions(and_node.getLeft(), expressions);
            collectExpressions(and_node.getRight(), expressions);
    	}
    	else if (criteria instanceof ComparisonCriteria)
    	{
    		ComparisonCriteria comp_node = (ComparisonCriteria)criteria;
    		if (!(comp_node.getLeft() instanceof ColumnExpression &&
    			  comp_node.getRight() instanceof ValueExpression)) { return; }

            // The SQL operator name is used in any mode, so isRecordNoOperator can compare it
            // against its fixed list.
            String operator = toSqlOperator(comp_node);
            ParsedValue column = new ParsedValue();
            ParsedValue value = new ParsedValue();
            CriteriaHelper.parseColumn((ColumnExpression)comp_node.getLeft(), column, recordDefinition, "other:internalname");
            CriteriaHelper.parseValue((ValueExpression)comp_node.getRight(), value);

            // Columns unknown to the record definition give a null column and are skipped.
            if (column.getColumn() != null && isRecordNoOperator(column.getColumn().getName(), operator))
            {
                // The field element holds the column value produced by parseColumn with the
                // other:internalname attribute. The value is escaped without SQL quoting.
                expressions.add("        <expression>\r\n" +
                				"          <field>" + escapeQuoted(column.getValue(), false) + "</field>\r\n" +
                				"          <operator>" + StringUtil.escape(operator) + "</operator>\r\n" +
                				"          <value>" + escapeQuoted(value.getValue(), false) + "</value>\r\n" +
                				"        </expression>\r\n");
            }
    	}
    }

    /**
     * Descends through both AND and OR. Only AccountBalanceByDimensions equalities are recorded,
     * and NOT nodes are ignored. In XML mode the operator is "equalto", which never matches "=",
     * so nothing is collected there.
     */
    protected void addDimensionValues(Criteria criteria, Hashtable<String,String> dimensionValues) throws DataException
    {
        if (criteria instanceof AndOrExpression)
        {
            AndOrExpression andNode = (AndOrExpression)criteria;
            addDimensionValues(andNode.getLeft(), dimensionValues);
            addDimensionValues(andNode.getRight(), dimensionValues);
        }
        else if (criteria instanceof ComparisonCriteria)
        {
            ComparisonCriteria exp = (ComparisonCriteria)criteria;
            ParsedValue c = new ParsedValue();
            ParsedValue v = new ParsedValue();
            String operator = sqlMode ? toSqlOperator(exp) : toXmlOperator(exp);
            if (exp.getLeft() instanceof ColumnExpression && exp.getRight() instanceof ValueExpression)
            {
                CriteriaHelper.parseValue((ValueExpression)exp.getRight(), v);
                CriteriaHelper.parseColumn((ColumnExpression)exp.getLeft(), c, this.recordDefinition, "other:internalname");

                if (StringUtil.equalsIgnoreCase(this.objectName, "AccountBalanceByDimensions"))
                {
                	if(operator.equalsIgnoreCase("="))
					{
                    	boolean isUserDefined = StringUtil.toBoolean(this.recordDefinition.getColumn(c.getColumn().getName()).getAttribute("other:isuserdefined"), false);
                    	StringBuilder dimensionValue = new StringBuilder();

						if (isUserDefined)
						{
		    				// For a user-defined column the key is its lowercased
		    				// other:dimensionname. For example, dimension project with value P1 is
		    				// stored as "objectName=project, recordName=P1" under "project".
		    				String userDefinedDimension = this.recordDefinition.getColumn(c.getColumn().getName()).getAttribute("other:dimensionname").toLowerCase();
							String userDefinedValue = v.getValue();
							dimensionValue.append("objectName=").append(userDefinedDimension).append(", recordName=").append(userDefinedValue);
							dimensionValues.put(userDefinedDimension,dimensionValue.toString());
						}
						else if (StringUtil.equalsIgnoreCase(c.getColumn().getName(), "userdefineddimensions"))
						{
						    dimensionValue.append(v.getValue());
							dimensionValues.put("userdefineddimensions",dimensionValue.toString());
						}
                    }
                }
            }
        }
    }

    /**
     * Appends the rendering of one WHERE node to sb and returns true when the node, or any part of
     * it, was dropped. A comparison can be dropped by a per-object rule yet still reach the
     * update-capture step below; only its text is withheld.
     */
    protected boolean appendCondition(Criteria criteria, StringBuilder sb, boolean isDelete) throws DataException
    {
    	boolean isSkipCriteria=false;
		// Reset on every call, including recursive ones, so when a NOT handler reads it after its
		// operand returns, it holds what the last comparison walked inside that operand set.
		skipNotClose=false;

        if (criteria instanceof AndOrExpression)
        {
            AndOrExpression and_node = (AndOrExpression)criteria;
    	    // Each side is rendered into its own buffer so that an empty side can be left out
    	    // without touching sb.
    	    StringBuilder sb1 = new StringBuilder();
    	    StringBuilder sb2 = new StringBuilder();
            boolean isCriteria1Skipped = appendCondition(and_node.getLeft(), sb1, isDelete);
            boolean isCriteria2Skipped = appendCondition(and_node.getRight(), sb2, isDelete);
            LogicalOperator logical_op = and_node.getOperator();
            // A drop anywhere below is passed up, so an enclosing NOT can drop itself too.
            if (isCriteria1Skipped || isCriteria2Skipped) { isSkipCriteria = true; }
            boolean isEmpty1 = sb1.length() == 0;
            boolean isEmpty2 = sb2.length() == 0;

            if (!isEmpty1 && !isEmpty2)
            {
	            if (logical_op == LogicalOperator.And && sqlMode)
	            {
	            	// For example, Name = 'a' AND Code = 'b' becomes "(NAME = 'a' and CODE =
	            	// 'b')", using the column values parseColumn supplied.
	            	sb.append("(").append(sb1).append(" and ").append(sb2).append(")");
	            }
	            else if (logical_op == LogicalOperator.And)
	            {
            		sb.append("\t\t<and>\r\n").append(sb1).append(sb2).append("\t\t</and>\r\n");
	            }
	            else if (logical_op == LogicalOperator.Or && sqlMode)
	            {
        			sb.append("(").append(sb1).append(" or ").append(sb2).append(")");
	            }
	            else if (logical_op == LogicalOperator.Or)
	            {
					sb.append("\t\t<or>\r\n").append(sb1).append(sb2).append("\t\t</or>\r\n");
	            }
	            else
	            {
				    throw ExceptionHelper.wrap(new ErrorBuilder.Builder().category(ErrorCategory.SQL)
    							                                     .code(393220)
    							                                     .message("Unknown operator in SQL statement")
    							                                     .build());
	            }
            }
	        else
	        {
	        	// With one side empty, an AND keeps the other side alone. An OR with an empty side
	        	// writes nothing at all, because keeping only one side would leave out rows the OR
	        	// matches.
	        	if (logical_op == LogicalOperator.And)
	        	{
	        		if (!isEmpty2)
	        		{
		        		sb.append(sb2);
	        		}
	        		else if (!isEmpty1)
	        		{
		        		sb.append(sb1);
	        		}
	        	}
	        }
        }
        else if (criteria instanceof NotExpression)
        {
           	// In delete form every NOT is dropped without being rendered.
           	if (isDelete)
            {
				isSkipCriteria = true;
			}
			else
			{

				StringBuilder sbNot = new StringBuilder();
				// In SQL mode the operand follows "not ". In XML mode it is wrapped in a
				// <notequalto> element, which a LIKE operand may remove again.
				if (sqlMode)
				{
					sbNot.append("not ");
				}
				else
				{
					sbNot.append("<notequalto>\r\n");
				}
		        // The operand is always rendered in normal, not delete, form.
		        boolean isOperandSkipped = appendCondition(((NotExpression)criteria).getOperand(), sbNot, false);
				if (!sqlMode && !skipNotClose)
				{
					sbNot.append("</notequalto>\r\n");
				}
				// A NOT whose operand was dropped in whole or in part is dropped entirely.
				if (isOperandSkipped)
				{
					isSkipCriteria = true;
				}
				else
				{
					sb.append(sbNot);
				}
			}
        }
        else if (criteria instanceof ComparisonCriteria)
        {
            ComparisonCriteria exp = (ComparisonCriteria)criteria;
            ParsedValue c = new ParsedValue();
            ParsedValue v = new ParsedValue();

            String operator = sqlMode ? toSqlOperator(exp) : toXmlOperator(exp);
            // Operators without a mapping for the current mode, and IS or IS NOT against anything
            // but NULL, are dropped with no text.
            if (operator.equals("skipcriteria"))
            {
                return true;
            }

            if (isDelete)
            {
            	// Delete form keeps only column-to-literal comparisons, and every other shape is
            	// dropped.
            	if (exp.getLeft() instanceof ColumnExpression && exp.getRight() instanceof ValueExpression)
            	{
                	String columnName = ((ColumnExpression)exp.getLeft()).getName();
                	if (StringUtil.equalsIgnoreCase(columnName, "Whenmodified"))
                	{
						CriteriaHelper.parseValue((ValueExpression)exp.getRight(), v);
                    	// Whenmodified is parsed against the shared key metadata instead of the
                    	// object's own record definition.
                    	CriteriaHelper.parseColumn((ColumnExpression)exp.getLeft(), c, IntacctRequestBuilder.getKeyMetadata(), "other:internalname");
					}
                	else
                	{
						if (this.recordDefinition.hasColumn(columnName))
						{
							// A recordno or key column of the object is rewritten as a condition
							// on the ObjectKey column of the key metadata. Other known columns are
							// dropped, while columns the object lacks raise error 393220.
							if (isDeleteRecord(this.recordDefinition.getColumn(columnName), false))
							{
								CriteriaHelper.parseValue((ValueExpression)exp.getRight(), v);
								CriteriaHelper.parseColumn(new ColumnExpression("ObjectKey"), c, IntacctRequestBuilder.getKeyMetadata(), "other:internalname");
							}
							else
							{
								isSkipCriteria = true;
							}
                    	}
                	 	else
						{
							throw ErrorFactory.create(393220, ErrorCategory.SQL, "The column [{0}] is not supported in the GETDELETED criteria.", columnName);
						}
                	}
                }
                else
                {
                	isSkipCriteria = true;
				}
            }
            else if (exp.getLeft() instanceof ColumnExpression && exp.getRight() instanceof ValueExpression)
            {
                CriteriaHelper.parseValue((ValueExpression)exp.getRight(), v);
                CriteriaHelper.parseColumn((ColumnExpression)exp.getLeft(), c, this.recordDefinition, "other:internalname");

                // A LIKE on the PERIOD column of GLAccountBalance is dropped with no text.
                if (isPeriodLike(c, operator))
                {
                    return true;
                }

                // A column the record definition does not contain is dropped with no text.
                if (c.getColumn() == null)
                {
                    return true;
                }

                // Marking the condition as dropped here does not stop the object rules below,
                // which may still rewrite v for the update capture.
                if (isColumnExcluded(this.objectName.toUpperCase() + ":" + c.getColumn().getName().toUpperCase(),c.getValue(),c.getColumn()))
               { isSkipCriteria=true; }

                // For glbatch state, the display text is lowercased and replaced by its code; for
                // example, 'Posted' becomes the code approvalStatusCodes holds for "posted". Text
                // not in the table is kept as written. Other operators drop the condition, and so
                // does XML mode, because there the operator is "equalto" or "notequalto".
                if (this.objectName.equalsIgnoreCase("glbatch") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "state"))
                {
                   if (isEqualityOperator(operator))
                   {
                       String key=v.getValue().toLowerCase();
                       if (approvalStatusCodes.get(key) != null) {v.setValue(approvalStatusCodes.get(key)); }
                   }
                   else
                   { isSkipCriteria = true; }
                }
                else if (this.objectName.equalsIgnoreCase("contractdetail") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "state"))
                {
                   if (isEqualityOperator(operator))
                   {
                       String key=v.getValue().toLowerCase();
                       if (contractStatusCodes.get(key) != null) {v.setValue(contractStatusCodes.get(key)); }
                   }
                   else
                   { isSkipCriteria = true; }
                }
                else if (this.objectName.equalsIgnoreCase("billing_contact") &&
						(StringUtil.equalsIgnoreCase(c.getColumn().getName(), "createdby") ||
						 StringUtil.equalsIgnoreCase(c.getColumn().getName(), "updatedby")))
                {
					if (exp.getOperator() == Operator.EQUAL)
               		{
               			isSkipCriteria = true;
               		}
               	}
                else if (this.objectName.equalsIgnoreCase("glaccount") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "accounttype"))
                {
                   if (isEqualityOperator(operator))
                   {
                       String key=v.getValue().toLowerCase();
                       if (accountTypeCodes.get(key) != null) {v.setValue(accountTypeCodes.get(key)); }
                   }
                   else
                   { isSkipCriteria = true; }
                }
                else if (this.objectName.equalsIgnoreCase("warehouse") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "status"))
                {
                   if (isEqualityOperator(operator))
                   {
                       String key=v.getValue().toLowerCase();
                       if (warehouseStatusCodes.get(key) != null) {v.setValue(warehouseStatusCodes.get(key)); }
                   }
                   else
                   { isSkipCriteria = true; }
                }
                else if (this.objectName.equalsIgnoreCase("attendee") && (StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Customer_balance")
                		                                          || StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Customer_name")
                		                                          || StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Record_url")))
                {
        	  		 isSkipCriteria = true;
                }
                else if (this.objectName.equalsIgnoreCase("savingsaccount") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Bankaccountno"))
                {
                	isSkipCriteria = true;
                }
                else if (this.objectName.equalsIgnoreCase("AttachmentFolders") == false && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Status") && sqlMode)
                {
                	if (StringUtil.equalsIgnoreCase(v.getValue(), "active") || StringUtil.equalsIgnoreCase(v.getValue(), "t"))
                	{
                		v.setValue("T");
                	}
                	else if (StringUtil.equalsIgnoreCase(v.getValue(), "inactive") || StringUtil.equalsIgnoreCase(v.getValue(), "f"))
                	{
                		v.setValue("F");
                	}
                	else
                	{
                		isSkipCriteria=true;
                	}
                }
                else if (this.objectName.equalsIgnoreCase("attachments"))
                {
                   	// On attachments, supdocid allows only equality, and every other column allows
                   	// only the simple recordno comparisons.
                   	if (StringUtil.equalsIgnoreCase(c.getColumn().getName(), "supdocid"))
                   	{
                   		if (exp.getOperator() != Operator.EQUAL)
                   		{
                   			isSkipCriteria = true;
                   		}
                   	}
                   	else
                   	{
               			// The SQL operator name is used here even in XML mode, because
               			// isRecordNoOperator only knows SQL operators.
               			if (!isRecordNoOperator(c.getColumn().getName(),toSqlOperator(exp)))
            			{
    	           			isSkipCriteria=true;
                       	}
                   	}
                }
                else if (StringUtil.equalsIgnoreCase(this.objectName, "attachmentfolders"))
                {
               		// attachmentfolders filters only on name; conditions on any other column are
               		// dropped.
               		if (!StringUtil.equalsIgnoreCase(c.getColumn().getName(), "name"))
               		{
	               		isSkipCriteria = true;
					}
                }
               	else if (this.objectName.equalsIgnoreCase("podocument") || this.objectName.equalsIgnoreCase("sodocument"))
                {
                    // state is always dropped for these documents, and paymentstatus only in SQL
                    // mode.
                    if (StringUtil.equalsIgnoreCase(c.getColumn().getName(), "state") || (sqlMode && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "paymentstatus")))
                    {
	                	isSkipCriteria = true;
					}
                }
                else if (!sqlMode && (StringUtil.equalsIgnoreCase(this.objectName, "Apbillbatch") && StringUtil.equalsIgnoreCase(((ColumnExpression)exp.getLeft()).getName(), "Nogl")
                	 				  || StringUtil.equalsIgnoreCase(this.objectName, "GLDetail") && StringUtil.equalsIgnoreCase(((ColumnExpression)exp.getLeft()).getName(), "Adj")))
                {
					String tmpBool = exp.getRight().getValue().asString("");
					if (StringUtil.equalsIgnoreCase(tmpBool, "true") || StringUtil.equalsIgnoreCase(tmpBool, "false"))
					{
						// Only the words true and false, in any case, are shortened to "t" and
						// "f"; other values pass unchanged.
						v.setValue(StringUtil.equalsIgnoreCase(tmpBool, "true") ? "t" : "f");
					}
                }
				else if (this.objectName.equalsIgnoreCase("userRestriction") && sqlMode)
				{
					if (StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Locationid") || StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Locationname") ||
						StringUtil.equalsIgnoreCase(c.getColumn().getName(), "Departmentid") || StringUtil.equalsIgnoreCase(c.getColumn().getName(), "DepartmentName")
						)
					{
						isSkipCriteria = true;
					}
				}
				else if (this.objectName.equalsIgnoreCase("arinvoice") && sqlMode)
				{
					if (StringUtil.equalsIgnoreCase(c.getColumn().getName(), "STATE"))
					{
						isSkipCriteria = true;
					}
                }
				else if (sqlMode && this.objectName.equalsIgnoreCase("Allocation") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "type"))
				{
					isSkipCriteria = true;
				}
            }
            else if (exp.getLeft() instanceof ColumnExpression && exp.getRight() instanceof ListExpression &&
                     (operator.equalsIgnoreCase("IN") ||
                      operator.equalsIgnoreCase("NOT IN") ||
                      operator.equalsIgnoreCase("NOTIN")))
            {
                CriteriaHelper.parseColumn((ColumnExpression)exp.getLeft(), c, this.recordDefinition, "other:internalname");

                if (c.getColumn() == null)
                {
                    return true;
                }
                // The AND binds tighter than the OR, so the document-state test applies only to
                // podocument and sodocument.
                if (isColumnExcluded(this.objectName.toUpperCase() + ":" + c.getColumn().getName().toUpperCase(),c.getValue(),c.getColumn()) ||
				   (this.objectName.equalsIgnoreCase("podocument") || this.objectName.equalsIgnoreCase("sodocument")) &&
                   (StringUtil.equalsIgnoreCase(c.getColumn().getName(), "state") || (sqlMode && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "paymentstatus"))) )
				{
					isSkipCriteria=true;
				}

				if (sqlMode && this.objectName.equalsIgnoreCase("Allocation") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "type"))
				{
					isSkipCriteria = true;
				}

				// List conditions on date or timestamp columns are dropped, since their items are
				// not date-formatted one by one.
				if (c.column.getSqlType() == Types.DATE || c.column.getSqlType() == Types.TIMESTAMP)
				{
					isSkipCriteria=true;
				}

                if (StringUtil.equalsIgnoreCase(this.objectName, "glaccountbalance") && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "period") && operator.equalsIgnoreCase("IN")) {
                    isSkipCriteria=true;
                }

                if (StringUtil.equalsIgnoreCase(this.objectName, "Attachments")) {
                    isSkipCriteria=true;
                }

				// After this, v holds the list items as strings and reports the LIST kind to
				// formatValue.
				CriteriaHelper.parseList((ListExpression)exp.getRight(), v);

                // Each state item is lowercased and looked up in the object's table. Found items
                // are replaced by their code, and unknown items are kept as written.
                if ((StringUtil.equalsIgnoreCase(this.objectName, "contractdetail") || StringUtil.equalsIgnoreCase(this.objectName, "glbatch")) && StringUtil.equalsIgnoreCase(c.getColumn().getName(), "state"))
                {
                	Criteria[] list = ((ListExpression)exp.getRight()).getItems();
                	List<String> items = new ArrayList<String>();
                	for (int i=0; i < list.length; i++) {
                	    String item = list[i].getValue().asString((String)null);
                	    String key = null;
                	    if (this.objectName.equalsIgnoreCase("contractdetail"))
                	    {
                	        key = contractStatusCodes.get(item.toLowerCase());
                    	}
                    	else
                    	{
                	        key = approvalStatusCodes.get(item.toLowerCase());
                	    }
                	    if (key != null) {
                			items.add(key);
                	    }
                	    else
                	    {
                	        items.add(item);
                	    }
                	}
                	v.setListValues(items);
                }
                else if (StringUtil.equalsIgnoreCase(this.objectName, "AccountBalanceByDimensions"))
				{
					ListExpression listCriteria = (ListExpression)((ComparisonCriteria)criteria).getRight();
					// A list with more than one item drops the condition with no text.
					if(listCriteria.getItems().length > 1)
					{
						return true;
					}
					else
					{
						// A single item is read as an equality only to record its value in
						// dimensionMap under the column name. The IN condition itself is still
						// written below.
						ComparisonCriteria crit = new ComparisonCriteria(((ComparisonCriteria)criteria).getLeft(),Operator.EQUAL, listCriteria.getItems()[0]);
						ResolvedValue valueResolver = crit.getRight().getValue();
						valueResolver.asString("");
						dimensionMap.put(crit.getColumnName(), crit.getRight().getValue().asString(""));
					}
                }
            }
            else if (exp.getLeft() instanceof ColumnExpression &&
                     operator.equalsIgnoreCase("IN") &&
                     exp.getRight() instanceof StatementKey)
            {
				ChildNode childNode = ((StatementKey)exp.getRight()).getQuery();
				String childObjectName = childNode.getTableName();
				String childField = this.objectName;
				// childField holds this object's name. The single-field requirement applies only
				// to the first group, the balance objects paired with a ReportingPeriod child and
				// item; the remaining names, and any ReportingPeriod child, are accepted whatever
				// the subquery selects.
				if (((childNode.getFields().size() == 1) &&
					 (((StringUtil.equalsIgnoreCase(childField, "GLAccountBalance") ||
					  StringUtil.equalsIgnoreCase(childField, "TrialBalances") ||
					  StringUtil.equalsIgnoreCase(childField, "TrialBalancesDepartmentDetail") ||
					  StringUtil.equalsIgnoreCase(childField, "TrialBalancesLocationDetail")) && StringUtil.equalsIgnoreCase(childObjectName, "ReportingPeriod")) ||
					  StringUtil.equalsIgnoreCase(childField, "item")))  							||
					  StringUtil.equalsIgnoreCase(childField, "CompanyPreferences")				||
					  StringUtil.equalsIgnoreCase(childObjectName, "ReportingPeriod")			||
					  StringUtil.equalsIgnoreCase(childField, "PODocumentApproval")   			||
                      StringUtil.equalsIgnoreCase(childField, "INVDOCUMENTPARAMS")	   			||
					  StringUtil.equalsIgnoreCase(childField, "PODocumentParams")	   			||
					  StringUtil.equalsIgnoreCase(childField, "DimensionRestrictedData") 		||
					  StringUtil.equalsIgnoreCase(childField, "DimensionRelatedObjectIds") 		||
					  StringUtil.equalsIgnoreCase(childField, "VENDOR") 							||
					  StringUtil.equalsIgnoreCase(childField, "SODocumentParams")				)
					{

					CriteriaHelper.parseColumn((ColumnExpression)exp.getLeft(), c, this.recordDefinition, "other:internalname");
					// The subquery is replaced by an empty string value, so the condition is
					// written with an empty value in its place.
					v.setKind(CriteriaHelper.ValueKind.STRING);
					v.setValue("");
				}
				else
				{ isSkipCriteria = true; }
			}
            else if (exp.getLeft() instanceof ListExpression &&
                     operator.equalsIgnoreCase("IN") &&
                     exp.getRight() instanceof StatementKey)
            {
				ChildNode childNode = ((StatementKey)exp.getRight()).getQuery();
				String childObjectName = childNode.getTableName();
				String childField = this.objectName;
				// The second test compares objectName with itself, so only the child table name
				// decides.
				if(StringUtil.equalsIgnoreCase("DimensionRelatedObjectIds", childObjectName) &&
						StringUtil.equalsIgnoreCase(childField,this.objectName) )
				{
					v.setKind(CriteriaHelper.ValueKind.STRING);
					v.setValue("");
					// Returning here writes no text, and the condition does not count as dropped.
					return false;
				}
				else
				{ isSkipCriteria = true; }
			}
			else
            { isSkipCriteria = true; }

            {
				// Runs even for conditions marked as dropped, so the update key value is captured
				// whatever the filter rules decide. When several conditions match, the last one
				// walked wins and also resets updateColumn.
				if (hasUpdateTarget && !StringUtil.isEmpty(this.updateColumn))
				{
					if (StringUtil.equalsIgnoreCase(c.getColumn().getName(), this.updateColumn) ||
						FieldNameUtil.isKeyField(this.objectName, c.column.getName()))
					{
						this.updateValue = v.getValue();
						this.updateColumn = c.getColumn().getName();
					}
				}

				if (!isSkipCriteria)
				{
                    String rep = "";
                    String operator_rep = "";

                    // Text is written only for a parsed column with a non-empty value and a
                    // literal of known kind that is not a formula; anything else is dropped.
                    if (c.kind == CriteriaHelper.ValueKind.COLUMN && !c.value.equals("") && v.kind != CriteriaHelper.ValueKind.UNKNOWN && v.kind != CriteriaHelper.ValueKind.FORMULA)
                    {
                        String val = formatValue(c,v);

                        if (c.kind != CriteriaHelper.ValueKind.NUMBER
                        &&  v.kind != CriteriaHelper.ValueKind.LIST)
						{
							// List values were already quoted item by item in formatValue, so only
							// non-list values go through escapeQuoted here.
							val = escapeQuoted(val, sqlMode);
						}

                        if (operator.equals("is") || operator.equals("is not"))
                        {
                            // IS and IS NOT always compare with the literal null, for example "col
                            // is not null".
                            val = "null";
                        }

                        // The NOT handler's buffer holds exactly "not " (four characters). That
                        // prefix is cut off and folded into the operator, so NOT (col LIKE 'a%')
                        // becomes "col not like 'a%'" instead of "not col like 'a%'".
                        if (StringUtil.equalsIgnoreCase(operator, "like") && sqlMode &&
                            sb.length() > 0 && sb.substring(sb.length()-4).contains("not"))
                        {
                        	sb.setLength(sb.lastIndexOf("not"));
                            operator = "not " + operator;
                        }

                        if (operator.equals("!="))
                        {
                            // A null value, which escapeQuoted leaves null, or a value of ''
                            // becomes IS NOT NULL.
                            if (!StringUtil.isEmpty(val) && !StringUtil.equalsIgnoreCase(val, "''"))
                            {
	                        	// Integer, bigint and timestamp columns, every APBILL column and
	                        	// the two billing_contact columns are written as "col not in
	                        	// (value)"; other columns use "col != value".
	                        	if (c.column.getSqlType() == Types.BIGINT || c.column.getSqlType() == Types.INTEGER || c.column.getSqlType() == Types.TIMESTAMP
	                        		|| (StringUtil.equalsIgnoreCase(this.objectName, "APBILL"))
                                || (StringUtil.equalsIgnoreCase(this.objectName, "billing_contact") && StringUtil.equalsIgnoreCase(c.column.getName(), "name"))
                                || (StringUtil.equalsIgnoreCase(this.objectName, "billing_contact") && StringUtil.equalsIgnoreCase(c.column.getName(), "createdby")))
	                        	{
                            		rep = c.value + " not in (" + val + ")";
	                        	}
	                        	else
	                        	{
	                                rep = c.value + " != " + val;
	                        	}
                            }
                            else
                            {
                                rep = c.value + " IS NOT NULL";
                            }
                        }
                        else if (operator.equals("="))
                        {
                            // An empty formatted value, such as a null one, becomes IS NULL
                            // instead of a comparison.
                            if (StringUtil.isEmpty(val))
                            {
                                rep = c.value + " IS NULL";
                            }
                            else
                            {
								rep = c.value + " " + StringUtil.escape(operator) + " " + val;
                            }
                        }
                        else if (!sqlMode)
                        {
                            // "<notequalto>\r\n" is fourteen characters, so this checks whether
                            // the NOT handler has just opened its element. If so, the tag is cut,
                            // the operator becomes "notlike", and skipNotClose stops the handler
                            // from closing the removed element.
                            if (operator.equals("like") &&
                              sb.length() > 0 &&
                              sb.substring(sb.length()-14).contains("<notequalto>"))
	                        {
                        		sb.setLength(sb.lastIndexOf("<notequalto>"));
        						operator = "not" + operator;
			                    skipNotClose = true;
    	                    }

                   			// A NOT IN with a single item is written as notequalto.
                   			if (StringUtil.equalsIgnoreCase(operator, "notin") && v.listValues.size() == 1)
                   			{
                   				operator = "notequalto";
                   			}
                   			if (StringUtil.equalsIgnoreCase(operator, "equalto") && StringUtil.isEmpty(val))
                   			{
                   				operator = "isnull";
                   			}
                   			// XML output goes straight into sb and rep stays empty, so the append
                   			// after this block adds nothing.
                   			sb.append("\t\t<").append(operator).append(">\r\n");
                    		sb.append("\t\t\t<field>").append(c.value).append("</field>\r\n");
                            if (!operator.equals("isnull") && !operator.equals("isnotnull"))
	                   		{
                   			    // A list writes one value element per item, escaped without
                   			    // quotes.
                   			    if (v.listValues != null)
                                {
		                            for (String listval : v.listValues)
			                        {
                            			sb.append("\t\t\t<value>").append(escapeQuoted(listval, false)).append("</value>\r\n");
			                        }
	                            }
	                            else if (operator.equalsIgnoreCase("notequalto") && StringUtil.isEmpty(val))
                                {
        	                        sb.append("\t\t\t<value>").append("NULL").append("</value>\r\n");
                                }
		                		else
		                		{
                            		sb.append("\t\t\t<value>").append(val).append("</value>\r\n");
		                		}
	                   		}
                    		sb.append("\t\t</").append(operator).append(">\r\n");
                        }
                        else
                        {
							// Every other SQL operator is written as "column operator value". For
							// example, IN with items a and b gives "COL IN ('a','b')".
							rep = c.value + " " + StringUtil.escape(operator) + " " + val;
                        }

                        // In SQL mode, equalities on columns of AccountBalanceByDimensions that
                        // are not user-defined are also recorded in dimensionMap.
                        if (StringUtil.equalsIgnoreCase(this.objectName, "AccountBalanceByDimensions") && operator.equalsIgnoreCase("="))
						{
	                    	boolean isUserDefined = StringUtil.toBoolean(this.recordDefinition.getColumn(c.getColumn().getName()).getAttribute("other:isuserdefined"), false);
							if(!isUserDefined)
							{
								dimensionMap.put(c.getColumn().getName(), v.getValue());
							}
                    	}

	                    sb.append(rep);
                    }
                    else
                    {
                        isSkipCriteria = true;
                    }
                }
            }
        }
        return isSkipCriteria;
    }

	/**
	 * True only for a LIKE on PERIOD in GLAccountBalance; appendCondition drops such conditions.
	 */
	private boolean isPeriodLike(ParsedValue c, String operator)
	{
		if (StringUtil.equalsIgnoreCase(this.objectName, "GLAccountBalance") && c.getColumn() != null && StringUtil.equalsIgnoreCase("PERIOD", c.getColumn().getName()) && StringUtil.equalsIgnoreCase(operator, "LIKE"))
		{
			return true;
		}

		return false;
	}

	private void initApprovalStatusCodes()
	{
		// Keys are lowercase display text, because every lookup lowercases the value first. The
		// same table serves both single values and list items.
		approvalStatusCodes = new Hashtable<String,String>();
        approvalStatusCodes.put("draft","I");
        approvalStatusCodes.put("submitted","S");
        approvalStatusCodes.put("partially approved","X");
        approvalStatusCodes.put("approved","A");
        approvalStatusCodes.put("posted","P");
        approvalStatusCodes.put("declined","R");
        approvalStatusCodes.put("reversal pending","L");
        approvalStatusCodes.put("reversed","Z");
    }

    private void initContractStatusCodes()
	{
		// Used only for contractdetail state values, through lowercase lookups.
		contractStatusCodes = new Hashtable<String,String>();
        contractStatusCodes.put("in progress","P");
        contractStatusCodes.put("renewal only","O");
        contractStatusCodes.put("cancelled","C");
        contractStatusCodes.put("not renewed","N");
    }

    private void initAccountTypeCodes()
	{
		// Used only for glaccount accounttype values in equality conditions.
		accountTypeCodes = new Hashtable<String,String>();
        accountTypeCodes.put("incomestatement","I");
        accountTypeCodes.put("balancesheet","N");
    }


    private void initWarehouseStatusCodes()
	{
		// Used only for warehouse status values in equality conditions.
		warehouseStatusCodes = new Hashtable<String,String>();
        warehouseStatusCodes.put("active","T");
        warehouseStatusCodes.put("inactive","F");
    }


    /**
     * Maps each operator to its XML element name. An unmapped operator gives "skipcriteria", which
     * makes appendCondition drop the condition.
     */
    private String toXmlOperator(ComparisonCriteria exp)
    {
        String operator = "";
    	if (exp.getOperator() == Operator.EQUAL)
        {
            operator = "equalto";
        }
        else if (exp.getOperator() == Operator.NOT_EQUAL)
        {
            operator = "notequalto";
        }
        else if (exp.getOperator() == Operator.BIGGER)
        {
            operator = "greaterthan";
        }
        else if (exp.getOperator() == Operator.BIGGER_EQUAL)
        {
            operator = "greaterthanorequalto";
        }
        else if (exp.getOperator() == Operator.SMALLER)
        {
            operator = "lessthan";
        }
        else if (exp.getOperator() == Operator.SMALLER_EQUAL)
        {
            operator = "lessthanorequalto";
        }
        else if (exp.getOperator() == Operator.IS)
        {
            operator = "isnull";
        }
        else if (exp.getOperator() == Operator.IS_NOT)
        {
            operator = "isnotnull";
        }
        else if (exp.getOperator() == Operator.LIKE)
        {
            operator = "like";
        }
        else if (exp.getOperator() == Operator.IN)
        {
            operator = "in";
        }
        else if (exp.getOperator() == Operator.NOT_IN)
        {
            operator = "notin";
        }
		else
        {
            operator = "skipcriteria";
        }

		return operator;
	}

	/**
	 * Maps each operator to SQL text. IS and IS NOT map only when the right side is a NULL
	 * literal; otherwise, like any unmapped operator, they give "skipcriteria".
	 */
	private String toSqlOperator(ComparisonCriteria exp)
	{
		String operator = "";
		if (exp.getOperator() == Operator.EQUAL)
        {
            operator = "=";
        }
        else if (exp.getOperator() == Operator.NOT_EQUAL)
        {
            operator = "!=";
        }
        else if (exp.getOperator() == Operator.BIGGER)
        {
            operator = ">";
        }
        else if (exp.getOperator() == Operator.BIGGER_EQUAL)
        {
            operator = ">=";
        }
        else if (exp.getOperator() == Operator.SMALLER)
        {
            operator = "<";
        }
        else if (exp.getOperator() == Operator.SMALLER_EQUAL)
        {
            operator = "<=";
        }
        else if (exp.getOperator() == Operator.IS)
        {
        	if (isNullOperator(exp))
        	{
            	operator = "is";
			}
			else
			{
				operator = "skipcriteria";
			}
        }
        else if (exp.getOperator() == Operator.IS_NOT)
        {
        	if (isNullOperator(exp))
        	{
				operator = "is not";
			}
			else
			{
				operator = "skipcriteria";
			}
        }
        else if (exp.getOperator() == Operator.LIKE)
        {
            operator = "like";
        }
        else if (exp.getOperator() == Operator.IN)
        {
            operator = "IN";
        }
        else if (exp.getOperator() == Operator.NOT_IN)
        {
            operator = "NOT IN";
        }
		else
		{
            operator = "skipcriteria";
		}
		return operator;
    }

	/**
	 * True only when the right side is a literal whose resolved type is NULL.
	 */
	private boolean isNullOperator(ComparisonCriteria exp)
	{
		if (exp.getRight() instanceof ValueExpression)
        {
			ResolvedValue valueExp = exp.getRight().getValue();
    		return valueExp.getType() == ValueType.NULL;
        }
        return false;
	}

    /**
     * Timestamps are reformatted with time converted to local time, and dates are written as
     * month, day and year. Booleans become T or F in SQL mode and true or false in XML mode, while
     * other boolean text is kept. Lists become a parenthesised, comma-separated list of quoted
     * items. Anything else, empty dates included, is returned as v.value, which may be null.
     */
    private String formatValue(ParsedValue c, ParsedValue v) throws DataException
    {
        StringBuilder converted = new StringBuilder();

        if (c.column.getSqlType() == Types.TIMESTAMP && !StringUtil.isEmpty(v.value))
        {
	        converted.append(formatDateValue(v.value,true));
        }
        else if (c.column.getSqlType() == Types.DATE && !StringUtil.isEmpty(v.value))
        {
            converted.append(formatDateValue(v.value,false));
        }
        else if (c.column.getSqlType() == Types.BOOLEAN && v.value != null)
        {
            // The loose match accepts variants of "false", and "true" below, as
            // StringUtil.equalsLoosely defines them; other text is kept unchanged.
            if(StringUtil.equalsLoosely(v.value, "false"))
            {
                if (sqlMode)
                {
                    converted.append("F");
                }
                else
                {
                    converted.append("false");
                }
            }
            else if(StringUtil.equalsLoosely(v.value, "true"))
            {
                if (sqlMode)
                {
                    converted.append("T");
                }
                else
                {
                    converted.append("true");
                }
            }
            else
            {
                converted.append(v.value);
            }
        }
        else if (v.getKind() == CriteriaHelper.ValueKind.LIST)
        {
	        converted.append("(");
	        for (String val : v.getListValues())
	        {
	        	// In SQL mode escapeQuoted adds the quotes itself. In XML mode the quotes are
	        	// added around the escaped item, so both modes give ('a','b') for items a and b
	        	// when escaping leaves them unchanged.
	        	converted.append(sqlMode ? escapeQuoted(val, true) : "'" + escapeQuoted(val, false) + "'").append(",");
	        }
	        // Cuts the trailing comma left by the loop before the closing parenthesis.
	        converted = new StringBuilder(converted.substring(0, converted.length()-1));
	        converted.append(")");
        }
        else
        {
        	// Returned as is: no escaping or quoting happens here for plain values.
        	return v.value;
        }

        return converted.toString();
    }

    public void setObjectName(String objectName)
    {
        this.objectName = objectName;
    }

    public void setSqlMode(boolean value)
    {
        this.sqlMode = value;
    }

    /**
     * Recognises only the SQL operator text; the XML names "equalto" and "notequalto" return
     * false.
     */
    private Boolean isEqualityOperator(String operator)
    {
        return operator.equalsIgnoreCase("=") ||
               operator.equalsIgnoreCase("!=");
    }

 	/**
 	 * Both rules apply only in SQL mode. The "OBJECT:COLUMN" list applies to every column, while
 	 * the rule that drops values containing a dot is waived for pseudo-columns. Callers pass the
 	 * parsed column value as columnValue.
 	 */
 	private Boolean isColumnExcluded(String fieldName, String columnValue, ColumnDef col) throws DataException
 	{
        for (String field_name : excludedColumns)
        {
            if ((fieldName.equalsIgnoreCase(field_name))  && sqlMode)
            {
				return true;
            }
        }

		if (isPseudoColumn(col))
		{
			return false;
		}

        return (StringUtil.contains(columnValue, ".", true) && sqlMode);
    }

    /**
     * A column counts as a pseudo-column only when its IsPseudoColumn attribute reads as true; a
     * null column does not.
     */
    private static boolean isPseudoColumn(ColumnDef col) throws DataException
    {
		if (col != null)
		{
			return StringUtil.toBoolean(col.getAttribute("IsPseudoColumn"), false);
		}

		return false;
    }

	/**
	 * Reads a record number only in GETDELETED mode, when the statement must be a DeleteQuery. Any
	 * failure, including a failed cast or a missing expression, gives -1, and other modes also
	 * give -1.
	 */
	protected int getRecordNo()
	{
		int recordno = -1;
		if (this.mode == StatementType.GETDELETED)
		{
			try
			{
				recordno = ((DeleteQuery)query).getRecordNoExpression().getValue().asInt(-1);
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		return recordno;
	}

    /**
     * Null until applyUpdate has run in UPDATE mode.
     */
    public ArrayList<String> getUpdatedColumns()
    {
		return updatedColumns;
	}

    /** The value of the record identifier applyUpdate took from the WHERE clause. */
    public String getKeyValue()
    {
        return updateValue;
    }

    /**
     * Returns the builder's own table, holding everything gathered by every walk so far.
     */
    public Hashtable<String,String> getDimensionMap()
    {
		return dimensionMap;
	}

    /**
     * Later walks use the new definition, but fieldMap and fieldList are not rebuilt until the
     * next call that builds them.
     */
    public void setRecordDefinition(FieldMap recordDefinition)
    {
        this.recordDefinition = recordDefinition;
    }

}
