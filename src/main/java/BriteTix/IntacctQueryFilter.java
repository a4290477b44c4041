/*
 * Decides which parts of a query or statement the remote service can handle, marking support
 * Partial and recording the pieces it refuses. evaluateQuery stores the target node and clears
 * pendingError, then the base class runs processQuery and the overridden hooks; hooks keep fatal
 * errors in pendingError, which evaluateQuery rethrows afterwards. processQuery fills filterSet
 * with table definitions that the field and filter checks read, while evaluateStatement reloads
 * filterSet itself. Most hooks recompute legacyFlag, which switches between the legacy rules and
 * the newer ones.
 */
package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class IntacctQueryFilter extends QueryFilterBase
{
  /**
   * Column and table definitions for the current object; the support checks read column properties
   * and types from it, so it must be filled before they run.
   */
  private FieldMap filterSet = new FieldMap();
  /**
   * Target node of the query being evaluated, set by evaluateQuery and read by most hooks for its
   * table name.
   */
  private ParentNode query;

  /**
   * Returns a restriction for a fixed set of object and field pairs, or for IN lists too long to
   * send at once, and null otherwise; any non-null result also marks support Partial. Non-internal
   * object names are first resolved through the session, and the original name is kept when
   * resolution yields null or empty.
   */
  @Override
  protected Object getRestriction(ComparisonCriteria caps, ResultSink aObj, String aField)
    throws DataException
  {
    String obj = aObj.getName();
    if (obj != null && !TableNameUtil.isInternal(obj)) {
      String resolved = ObjectNameResolver.resolve(obj, (Session)connection);
      if (!StringUtil.isNullOrEmpty(resolved))
        obj = resolved;
    }
    FilterRestriction pnr = null;
    if ((StringUtil.equalsIgnoreCase(obj, "DimensionRestrictedData")) && ((StringUtil.equalsIgnoreCase(aField, "DimensionKey")) || (StringUtil.equalsIgnoreCase(aField, "Dimension")))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    }
    else if ((StringUtil.equalsIgnoreCase(obj, "DimensionRelatedObjectIds")) && (StringUtil.equalsIgnoreCase(aField, "SourceDimension"))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    }
    else if ((StringUtil.equalsIgnoreCase(obj, "Glaccountbalance")) && (StringUtil.equalsIgnoreCase(aField, "Period"))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    }
    else if ((includesItemDetails(connection, obj)) && (StringUtil.equalsIgnoreCase(aField, "recordno"))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    }
    else if ((StringUtil.equalsIgnoreCase(obj, "AccountBalance")) && (StringUtil.equalsIgnoreCase(aField, "ReportingPeriodName"))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    }
    else if ((StringUtil.equalsIgnoreCase(obj, "AccountBalanceByDimensions")) && (StringUtil.equalsIgnoreCase(aField, "ReportingPeriodName"))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    } else if (((StringUtil.equalsIgnoreCase(obj, "TrialBalances")) || (StringUtil.equalsIgnoreCase(obj, "TrialBalancesDepartmentDetail")) || (StringUtil.equalsIgnoreCase(obj, "TrialBalancesLocationDetail"))) && (StringUtil.equalsIgnoreCase(aField, "ReportingPeriodName"))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    }
    else if ((StringUtil.equalsIgnoreCase(obj, "PODocumentApproval")) && (StringUtil.equalsIgnoreCase(aField, "document_docid"))) {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    } else if ((StringUtil.equalsIgnoreCase(obj, "CompanyPreferences")) && (StringUtil.equalsIgnoreCase(aField, "Application")))
    {
      pnr = new FilterRestriction(FilterRestriction.Type.Ultimate, -1);
    }
    else if ((caps.getOperator() == Operator.IN) && ((caps.getRight() instanceof ListExpression)) && (((ListExpression)caps.getRight()).getValues().length > 1000)) {
      pnr = new FilterRestriction(FilterRestriction.Type.RestrictedIn, 1000);
    }

    if (pnr != null) {
      setSupportLevel(SupportLevel.Partial);
      return pnr;
    }

    return null;
  }

  /**
   * Walks the criteria tree and keeps at most one non-LIKE comparison on a column named period per
   * table name, using an empty key when the column has no table. A period comparison under an OR,
   * or a second one for the same key, is recorded as unsupported and sets support to Partial. For
   * period = 'A' AND period = 'B' on one table, the first is kept and the second is recorded.
   */
  private void collectPeriodFilters(Criteria crit, Hashtable<String, ComparisonCriteria> aMap, boolean aInOr) {
    if ((crit instanceof AndOrExpression)) {
      AndOrExpression aoe = (AndOrExpression)crit;
      boolean newInOr = (aInOr) || (aoe.getLogicalOperator() == LogicalOperator.Or);
      collectPeriodFilters(aoe.getLeft(), aMap, newInOr);
      collectPeriodFilters(aoe.getRight(), aMap, newInOr);
    } else if ((crit instanceof NotExpression)) {
      collectPeriodFilters(((NotExpression)crit).getOperand(), aMap, aInOr);
    } else if ((crit instanceof ComparisonCriteria)) {
      ComparisonCriteria caps = (ComparisonCriteria)crit;
      if ((caps.getLeft() instanceof ColumnExpression)) {
        ColumnExpression colExp = (ColumnExpression)caps.getLeft();
        String colName = colExp.getColumnName();
        String value = "";
        if (StringUtil.equalsIgnoreCase(colName, "period")) {
          if (caps.getOperator() != Operator.LIKE) {
            if (colExp.getTable() != null)
              value = colExp.getTable().getName();
            if ((!aInOr) && (((aMap.size() <= 0) || (!aMap.containsKey(value))))) {
              aMap.put(value, caps);
            } else {
              addUnsupported(caps);
              setSupportLevel(SupportLevel.Partial);
            }
          }
        }
      }
    }
  }

  /**
   * Only for AccountBalanceByDimensions: marks support Partial, then throws an SQL-category error
   * naming each dimension-input column that is used under an OR or compared with something other
   * than equality. Null criteria and other tables return without effect.
   */
  private void validateDimensionCriteria(Criteria aQueryExp, String aTableName)
    throws DataException
  {
    if ((aQueryExp == null) || (!StringUtil.equalsIgnoreCase(aTableName, "AccountBalanceByDimensions")))
    {
      return;
    }

    setSupportLevel(SupportLevel.Partial);

    HashSet dimensionInputs = getDimensionInputNames();

    List ambiguousDimColumns = new ArrayList();
    collectAmbiguousDimensions(aQueryExp, dimensionInputs, ambiguousDimColumns, false);

    if (!ambiguousDimColumns.isEmpty())
    {
      StringBuilder errorMsg = new StringBuilder();
      errorMsg.append("Ambiguous query: Only EQUAL operators are supported and OR conditions are not supported for dimension columns (");

      for (int i = 0; i < ambiguousDimColumns.size(); i++)
      {
        if (i > 0)
          errorMsg.append(", ");
        errorMsg.append((String)ambiguousDimColumns.get(i));
      }
      errorMsg.append(")");

      throw ExceptionHelper.wrapError(new ErrorBuilder.Builder()
        .category(ErrorCategory.SQL)
        .code(393220)
        .message(errorMsg.toString())
        .build());
    }
  }

  /**
   * Collects the normalized names of filterSet columns whose other:dimensioninput property is
   * true; null definitions are skipped, and an unset property counts as false.
   */
  private HashSet<String> getDimensionInputNames()
    throws DataException
  {
    HashSet names = new HashSet();
    for (int i = 0; i < this.filterSet.getColumnCount(); i++)
    {
      ColumnDef def = this.filterSet.getColumn(i);
      if ((def == null) || (!StringUtil.toBoolean(def.getProperty("other:dimensioninput"), false)))
        continue;
      names.add(StringUtil.normalize(def.getName()));
    }

    return names;
  }

  /**
   * Adds a dimension-input column when it is compared under an OR, with an IN of more than one
   * value, or with any operator other than EQUAL; comparisons whose left side is not a column are
   * ignored. Lookups use the normalized name, but the name as written is stored.
   */
  private void collectAmbiguousDimensions(Criteria aQueryExp, HashSet<String> aDimensionInputs, List<String> aAmbiguousColumns, boolean aInOr)
  {
    if ((aQueryExp instanceof AndOrExpression)) {
      AndOrExpression aoe = (AndOrExpression)aQueryExp;
      boolean newInOr = (aInOr) || (aoe.getLogicalOperator() == LogicalOperator.Or);
      collectAmbiguousDimensions(aoe.getLeft(), aDimensionInputs, aAmbiguousColumns, newInOr);
      collectAmbiguousDimensions(aoe.getRight(), aDimensionInputs, aAmbiguousColumns, newInOr);
    } else if ((aQueryExp instanceof NotExpression)) {
      collectAmbiguousDimensions(((NotExpression)aQueryExp).getOperand(), aDimensionInputs, aAmbiguousColumns, aInOr);
    } else if ((aQueryExp instanceof ComparisonCriteria)) {
      ComparisonCriteria caps = (ComparisonCriteria)aQueryExp;
      if (!(caps.getLeft() instanceof ColumnExpression))
      {
        return;
      }

      ColumnExpression colExp = (ColumnExpression)caps.getLeft();
      String colName = StringUtil.normalize(colExp.getColumnName());

      if ((aInOr) && (aDimensionInputs.contains(colName)) && (!aAmbiguousColumns.contains(colName)))
      {
        aAmbiguousColumns.add(colExp.getColumnName());
      }

      if ((aDimensionInputs.contains(colName)) && (caps.getOperator() == Operator.IN) && ((caps.getRight() instanceof ListExpression)) && (((ListExpression)caps.getRight()).getValues().length > 1) && (!aAmbiguousColumns.contains(colName)))
      {
        aAmbiguousColumns.add(colExp.getColumnName());
      }

      if ((aDimensionInputs.contains(colName)) && (caps.getOperator() != Operator.EQUAL))
      {
        aAmbiguousColumns.add(colExp.getColumnName());
      }
    }
  }

  /**
   * The map is new for each call, so duplicate period filters are found only within one criteria
   * tree.
   */
  private void checkGLAccountBalance(Criteria aQueryExp, String aTableName) {
    if (!StringUtil.equalsIgnoreCase(aTableName, "GLAccountBalance")) {
      return;
    }

    collectPeriodFilters(aQueryExp, new Hashtable<String, ComparisonCriteria>(), false);
  }

  private String legacyFlag = "";

  /**
   * Recursively decides whether a criteria tree can be sent, writing condition text into sqlText
   * through a FilterBuilder set up for the current object and operation. SQL mode is on when
   * legacyFlag is null, empty or true. An AND or OR is supported only when both sides are, and a
   * comparison is supported when appendCondition returns false.
   */
  @Override
  protected boolean isFilterSupported(Criteria crit, TableInfo baseTable) {
    FilterBuilder fb = new FilterBuilder(this.query, this.filterSet, request.getStatement().getOperation());
    fb.setObjectName(this.query.getTableName());

    this.legacyFlag = getLegacyFlag();

    fb.setSqlMode((StringUtil.isNullOrEmpty(this.legacyFlag)) || (this.legacyFlag.equalsIgnoreCase("true")));

    boolean rval = false;

    if ((crit instanceof AndOrExpression)) {
      AndOrExpression aexp = (AndOrExpression)crit;
      // An OR on the attachments table is refused as a whole and recorded as unsupported.
      if ((StringUtil.equalsIgnoreCase(this.query.getTableName(), "attachments")) && (aexp.getLogicalOperator() == LogicalOperator.Or))
      {
        addUnsupported(crit);
        setSupportLevel(SupportLevel.Partial);
        return false;
      }
      // ProductLine AND/OR filters are refused when legacyFlag is false, without being recorded as
      // unsupported.
      if ((isProductLineFilter((AndOrExpression)crit)) && (StringUtil.equalsIgnoreCase(this.legacyFlag, "false"))) {
        return false;
      }

      // both sides are evaluated so that each records its unsupported parts
      boolean leftSupported = isFilterSupported(aexp.getLeft(), baseTable);
      boolean rightSupported = isFilterSupported(aexp.getRight(), baseTable);
      return leftSupported && rightSupported;
    }
    if ((crit instanceof NotExpression)) {
      return isFilterSupported(((NotExpression)crit).getOperand(), baseTable);
    }
    if ((crit instanceof ComparisonCriteria)) {
      try {
        if ((((ComparisonCriteria)crit).getLeft() instanceof ColumnExpression)) {
          ColumnExpression colExp = (ColumnExpression)((ComparisonCriteria)crit).getLeft();
          // A column qualified by an object name switches the builder to that object before the
          // condition is appended.
          if (!StringUtil.isNullOrEmpty(colExp.getObjectName())) {
            fb.setObjectName(colExp.getObjectName());
            fb.setRecordDefinition(this.filterSet);
          }
        }
        rval = !fb.appendCondition(crit, this.sqlText, false);
        // Refused conditions on tables outside REPORTS are recorded; when the right side is a
        // list, the list is recorded instead of the whole comparison.
        if (!(rval))
          if (!StringUtil.arrayContains(this.REPORTS, this.query.getTableName(), true))
            if ((((ComparisonCriteria)crit).getRight() instanceof ListExpression))
              addUnsupported(((ComparisonCriteria)crit).getRight());
            else {
              addUnsupported(crit);
            }
        // A nested comparison is refused whatever appendCondition returned, and its inner
        // expression is recorded.
        if ((crit instanceof NestedExpression)) {
          addUnsupported(((NestedExpression)crit).getInner());
          rval = false;
        }
      } catch (DataException e) {
        // If appendCondition throws, rval stays false. Fatal errors are kept for evaluateQuery to
        // rethrow, and other errors are dropped.
        if (ExceptionHelper.isFatalError(e)) {
          this.pendingError = e;
        }
      }
    }
    return rval;
  }

  private boolean isProductLineFilter(AndOrExpression andOrExp)
  {
    return (StringUtil.equalsIgnoreCase("ProductLine", this.query.getTableName())) && ((andOrExp.getLogicalOperator() == LogicalOperator.And) || (andOrExp.getLogicalOperator() == LogicalOperator.Or));
  }

  /**
   * Loads every table the session reports for a non-internal, non-derived result sink into
   * filterSet, chooses partial mode if needed, and runs the GLAccountBalance and dimension checks
   * before the base class processes the query. Fatal loading errors go to pendingError. Dimension
   * validation errors are rethrown unchecked, which ends processing.
   */
  @Override
  protected FilterResult processQuery(ChildNode query)
  {
    try
    {
      ResultSink querySink = query.getResultSink();
      if ((querySink != null) && (!TableNameUtil.isInternal(querySink.getName())) && (!querySink.isDerived())) {
        Hashtable thisTable = ((Session)connection).getTables(query, NameFilter.parse("*=*"));
        Enumeration allTables = thisTable.keys();
        TableDef tabl;
        while (allTables.hasMoreElements()) {
          tabl = (TableDef)thisTable.get((String)allTables.nextElement());
          this.filterSet.addTable(tabl);
        }
      }
    } catch (Exception e) {
      if (ExceptionHelper.isFatalError(e)) {
        this.pendingError = e;
      }
    }

    if ((isAutoGenerated()) || (hasPartialCriteria())) {
      this.processingMode = partialMode;
    }

    Criteria criteria = this.query.getCriteria();
    String objectName = this.query.getTableName();

    if ((criteria != null) && (StringUtil.equalsIgnoreCase(objectName, "GLAccountBalance"))) {
      checkGLAccountBalance(criteria, objectName);
    }

    if (criteria != null) {
      try {
        validateDimensionCriteria(criteria, objectName);
      }
      catch (DataException e) {
        throw new RuntimeException("Cannot validate query criteria: " + e.getMessage(), e);
      }
    }

    return super.processQuery(query);
  }

  /**
   * True when the first description in filterSet starts with Automatically generated; an empty
   * description or a lookup error gives false.
   */
  private boolean isAutoGenerated()
  {
    try {
      if (StringUtil.isNullOrEmpty(this.filterSet.getDescription(0))) {
        return false;
      }
      return StringUtil.startsWith(this.filterSet.getDescription(0), "Automatically generated", true);
    } catch (DataException e) {
    }
    return false;
  }

  /**
   * Reads other:partialCriteria from the first column, defaulting to false, but only when the
   * first description is non-empty; lookup errors give false.
   */
  private boolean hasPartialCriteria()
  {
    try {
      if (StringUtil.isNullOrEmpty(this.filterSet.getDescription(0))) {
        return false;
      }
      return StringUtil.toBoolean(this.filterSet.getColumn(0).getProperty("other:partialCriteria"), false);
    } catch (DataException e) {
    }
    return false;
  }

  /**
   * The query must be set before super.evaluateQuery because the hooks it triggers read
   * this.query. Clearing pendingError first keeps an error from an earlier request from being
   * rethrown here.
   */
  @Override
  public FilterResult evaluateQuery(QueryRequest req)
    throws Exception
  {
    this.query = req.getCommand().getStatement().getTarget();
    this.pendingError = null;

    FilterResult process = super.evaluateQuery(req);
    if (this.pendingError != null) {
      throw this.pendingError;
    }
    return process;
  }

  @Override
  protected boolean isCriteriaSupported(Criteria crit)
  {
    this.legacyFlag = getLegacyFlag();
    if ((!isAutoGenerated()) && ((!StringUtil.equalsIgnoreCase(this.legacyFlag, "true")) || (!StringUtil.equalsIgnoreCase(this.query.getTableName(), "Comments")))) {
      return super.isCriteriaSupported(crit);
    }
    return false;
  }

  /**
   * In legacy mode, only COUNT on attachments and COUNT_BIG are refused. Otherwise any aggregate
   * on attachments is refused, COUNT needs exactly one argument (and, for COUNT(*), a key column
   * in filterSet), and AVG, SUM, MIN and MAX need one plain column argument that isIdentityType
   * accepts, with AVG and SUM also refusing RECORDNO. Those four return here, while a COUNT that
   * passes goes to the base class.
   */
  @Override
  protected boolean isFieldSupported(SelectField field, TableInfo baseTable)
  {
    this.legacyFlag = getLegacyFlag();
    if (StringUtil.equalsIgnoreCase(this.legacyFlag, "true")) {
      if ((field instanceof AggregateField)) {
        String agt = field.getName();
        String n = field.getTableName();
        if (n == null)
          n = this.query.getTableName();
        if ((StringUtil.equalsIgnoreCase("COUNT", agt)) && (n.equalsIgnoreCase("attachments"))) {
          return false;
        }
        if (StringUtil.equalsIgnoreCase("COUNT_BIG", agt)) {
          return false;
        }

      }

    }
    else if ((field instanceof AggregateField)) {
      String aggrFunc = field.getName();

      if (StringUtil.equalsIgnoreCase(this.query.getTableName(), "attachments"))
        return false;
      if (aggrFunc.equalsIgnoreCase("COUNT")) {
        SortCollection list = ((AggregateField)field).getArguments();
        if (list.size() != 1)
          return false;
        if (list.get(0) instanceof WildcardField)
        {
          boolean hasKeyColumn = false;
          ColumnDef[] defs = this.filterSet.getColumns();
          for (ColumnDef def : defs) {
            if (def.isKey()) {
              hasKeyColumn = true;
              break;
            }
          }
          if (!hasKeyColumn) {
            return false;
          }
        }
      }
      if (StringUtil.arrayContains(new String[] { "AVG", "SUM" }, aggrFunc, true)) {
        SortCollection list = ((AggregateField)field).getArguments();
        if (list.size() != 1)
          return false;
        Criteria criteria = (Criteria)list.get(0);
        if ((criteria instanceof ColumnExpression)) {
          String colName = ((ColumnExpression)criteria).getColumnName();
          if (StringUtil.equalsIgnoreCase(colName, "RECORDNO"))
            return false;
          if (isIdentityType(colName))
            return false;
          return true;
        }
        return false;
      }if (StringUtil.arrayContains(new String[] { "MIN", "MAX" }, aggrFunc, true)) {
        SortCollection list = ((AggregateField)field).getArguments();
        if (list.size() != 1)
          return false;
        Criteria criteria = (Criteria)list.get(0);
        if ((criteria instanceof ColumnExpression)) {
          String colName = ((ColumnExpression)criteria).getColumnName();
          if (isIdentityType(colName)) {
            return false;
          }
          return true;
        }
        return false;
      }
    }

    return super.isFieldSupported(field, baseTable);
  }

  /**
   * A column missing from filterSet gives false, so its aggregates are accepted.
   */
  private boolean isIdentityType(String aColumnName) {
    if (this.filterSet.containsColumn(aColumnName, aColumnName))
      try {
        int columnType = this.filterSet.getColumn(aColumnName).getSqlType();
        // TIMESTAMP, DATE and VARCHAR columns are refused as SUM, AVG, MIN or MAX arguments, and a
        // failed lookup is treated the same way.
        if ((columnType == Types.TIMESTAMP) || (columnType == Types.DATE) || (columnType == Types.VARCHAR)) {
          return true;
        }
        return false;
      }
      catch (DataException e)
      {
        return true;
      }
    return false;
  }

  /**
   * A resolved value for which toInt(-1) gives a negative number is accepted before any legacy
   * check, and conversion errors fall through. After that, legacy mode refuses every expression
   * and the newer mode defers to the base class.
   */
  @Override
  protected boolean isExpressionSupported(Criteria cc) {
    if ((cc != null) && (cc.hasResolvedValue())) {
      ResolvedValue rval = cc.getResolvedValue();
      try {
        if (rval.toInt(-1) < 0) {
          return true;
        }
      }
      catch (Exception ex)
      {
      }

    }

    this.legacyFlag = getLegacyFlag();
    if (StringUtil.equalsIgnoreCase(this.legacyFlag, "true")) {
      return false;
    }
    return super.isExpressionSupported(cc);
  }

  @Override
  protected boolean isSortSupported(SortItem qe, TableInfo baseTable) {
    this.legacyFlag = getLegacyFlag();
    if ((!StringUtil.equalsIgnoreCase(this.legacyFlag, "true")) && (!(qe.getExpression() instanceof AggregateField))) {
      return super.isSortSupported(qe, baseTable);
    }
    return false;
  }

  /**
   * True for the three document-params objects unless the session's IncludeItemDetails property is
   * false; an unset property counts as true.
   */
  private static boolean includesItemDetails(Session ctdef, String aObjectName) throws DataException {
    return (StringUtil.toBoolean(ctdef.getProperty("IncludeItemDetails"), true)) && ((StringUtil.equalsIgnoreCase(aObjectName, "PODocumentParams")) || (StringUtil.equalsIgnoreCase(aObjectName, "INVDOCUMENTPARAMS")) || (StringUtil.equalsIgnoreCase(aObjectName, "SODOCUMENTPARAMS")));
  }

  // the balance and company tables always use the legacy mode
  private String getLegacyFlag()
  {
    // Starts from the connection's uselegacy property and replaces it with true for the five
    // listed tables, matched ignoring case. The table comes from the request, not from this.query.
    String flag = connection.getProperty("uselegacy");
    String tabl = request.getStatement().getTarget().getTableName();
    if ((StringUtil.equalsIgnoreCase(tabl, "GLAccountBalance")) || (StringUtil.equalsIgnoreCase(tabl, "trialbalance")) || (StringUtil.equalsIgnoreCase(tabl, "AccountBalance")) || (StringUtil.equalsIgnoreCase(tabl, "Company")) || (StringUtil.equalsIgnoreCase(tabl, "AccountBalanceByDimensions")))
    {
      flag = "true";
    }
    return flag;
  }

  /**
   * Report tables whose refused filter conditions isFilterSupported does not record as
   * unsupported.
   */
  public final String[] REPORTS = { "AccountBalance", "TrialBalances", "GLBatch", "PODocumentApproval" };

  private StringBuilder sqlText = new StringBuilder();

  /**
   * Fatal error captured by a hook, rethrown by evaluateQuery after the base class returns.
   */
  private Exception pendingError;

  /**
   * Reloads filterSet for the statement's target and reports Complete support for a single
   * equality on recordno or a key column. This applies either to a keyed, non-excluded object
   * compared on one of its key columns or to any UPDATE. Everything else goes to the base class.
   */
  @Override
  public FilterResult evaluateStatement(StatementRequest req)
    throws Exception
  {
    ParentNode parent = req.getStatement().getTarget();
    ExpressionBase crit = parent.getCriteria();

    String aObjectName = parent.getTableName();
    this.filterSet = FieldMapHelper.load(connection, aObjectName);
    ParsedValue qPv = new ParsedValue();
    ParsedValue tPv = new ParsedValue();

    if ((FieldNameUtil.isKeyedObject(aObjectName)) && ((crit instanceof ComparisonCriteria)))
    {
      Operator cOp = ((ComparisonCriteria)crit).getOperator();

      // The short-circuit keeps qPv.getColumn() from being read unless extractKeyValues returned
      // true.
      if ((cOp == Operator.EQUAL) && (FieldMapHelper.extractKeyValues((ComparisonCriteria)crit, qPv, tPv, this.filterSet, cOp, "other:internalname")))
      {
        if ((!FieldNameUtil.isExcludedObject(qPv.getColumn().getObjectName())) && 
          (FieldNameUtil.isKeyColumn(qPv.getColumn().getObjectName(), qPv.getColumn().getName())) && (
          (StringUtil.equalsIgnoreCase(qPv.getColumn().getName(), "recordno")) || (qPv.getColumn().isKey())))
        {
          return new FixedFilterResult(SupportLevel.Complete);
        }
      }
    }

    if ((StatementType.UPDATE == req.getStatement().getOperation()) && ((crit instanceof ComparisonCriteria)))
    {
      Operator cOp = ((ComparisonCriteria)crit).getOperator();

      if ((cOp == Operator.EQUAL) && (FieldMapHelper.extractKeyValues((ComparisonCriteria)crit, qPv, tPv, this.filterSet, cOp, "other:internalname")) && ((StringUtil.equalsIgnoreCase(qPv.getColumn().getName(), "recordno")) || (qPv.getColumn().isKey())))
      {
        return new FixedFilterResult(SupportLevel.Complete);
      }

    }

    return super.evaluateStatement(req);
  }
}
