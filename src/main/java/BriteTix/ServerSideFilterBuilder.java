/*
 * Turns a query's WHERE criteria, select items and ORDER BY into parts of a server-side REST
 * query. These parts are a parenthesized filter expression with numbered placeholders, a list of
 * FieldValue filters, plain and aggregate select columns, a wildcard flag, and "direction,column"
 * order terms. Select and order items it cannot map are recorded as unsupported, and the method
 * returns false. build ties these parts together through QueryJsonBuilder.
 */
package BriteTix;

import java.util.ArrayList;

public class ServerSideFilterBuilder extends BaseQueryBuilder
{
    private StringBuilder whereClause;
    private ArrayList<FilterField> plainColumns;
    private ArrayList<FilterField> aggregateColumns;
    private ArrayList<FieldValue> serverFilters;
    private int paramIndex;
    private ArrayList<String> orderByTerms;
    private boolean hasWildcard;
    
    public ServerSideFilterBuilder(final ParentNode parentNode, final FieldMap context) {
        super(parentNode, context);
        this.whereClause = new StringBuilder();
        this.plainColumns = new ArrayList<FilterField>();
        this.aggregateColumns = new ArrayList<FilterField>();
        this.serverFilters = new ArrayList<FieldValue>();
        this.paramIndex = 0;
        this.orderByTerms = new ArrayList<String>();
        this.hasWildcard = false;
    }
    
    /**
     * The filter a WHERE makes on the objects at these REST paths (TypeMapper.getPrefix() + table name), over the
     * first one's columns: the filters, filterExpression and filterParameters of a query body (whose comparisons
     * QueryJsonBuilder always makes without regard to case, as ignoreCase asks); null without a WHERE.
     */
    public static String build(final Criteria criteria, final String[] tables, final boolean ignoreCase, final Session session) throws DataException {
        if (criteria == null) {
            return null;
        }
        final Connection context = new Connection((ConnectionSettings) session, null);
        // The prefix is cut off by length alone, so tables[0] must begin with it.
        final String table = tables[0].substring(TypeMapper.getPrefix().length());
        final FieldMap columns = RestStep.getColumns(context, table);
        // The criteria are placed in a ChildNode with no parent, which serves as the builder's
        // parent node.
        final ChildNode where = new ChildNode(null);
        where.setWhere(criteria);
        final ServerSideFilterBuilder filter = new ServerSideFilterBuilder(where, columns);
        filter.build();
        // The filter list and the expression text are passed together: each plain comparison
        // appends its number to the text and adds one FieldValue, in the same order.
        return new QueryJsonBuilder.Builder().setFilters(filter.getServerFilters()).setFilterExpression(filter.getWhereBuilder())
            .setFieldMetadata(columns).build().buildJson(RestStep.getTableInfo(context, table, true).getProperty("queryObject"), "0", "0");
    }

    @Override
    public boolean addCriteria(final Criteria criteria, final ArrayList<FieldValue> fieldValues, final boolean b) throws DataException {
        // fieldValues and the flag are not used; every criterion goes to buildCriteria.
        return this.buildCriteria(criteria);
    }
    
    /**
     * Builds the expression recursively. An AND of two comparisons writes "(", the first
     * comparison ending in 1, " and ", the second ending in 2, then ")". The result is true only
     * when both sides succeed.
     */
    public boolean buildCriteria(final Criteria criteria) throws DataException {
        boolean b = true;
        if (criteria instanceof AndOrExpression) {
            final AndOrExpression andOrExpression = (AndOrExpression)criteria;
            final LogicalOperator operator = andOrExpression.getOperator();
            this.whereClause.append("(");
            final boolean buildCriteria = this.buildCriteria(andOrExpression.getLeft());
            // The connective is written only when the left side succeeded, and the right side is
            // built either way.
            if ((operator == LogicalOperator.And || operator == LogicalOperator.Or) && buildCriteria) {
                if (operator == LogicalOperator.And) {
                    this.whereClause.append(" and ");
                }
                else {
                    this.whereClause.append(" or ");
                }
            }
            b = (this.buildCriteria(andOrExpression.getRight()) && buildCriteria);
            this.whereClause.append(")");
            return b;
        }
        if (criteria instanceof ComparisonCriteria) {
            final ComparisonCriteria comparisonCriteria = (ComparisonCriteria)criteria;
            // A function on the left, with CONTAINS matched in any case, goes to its own builder,
            // and that builder's result is returned directly.
            if (comparisonCriteria.getLeft() instanceof FilterGroup) {
                if (comparisonCriteria.getOperatorName().toUpperCase().equals("CONTAINS")) {
                    b = this.buildContainsCriteria(comparisonCriteria);
                }
                else {
                    b = this.buildFunctionCriteria(comparisonCriteria);
                }
                return b;
            }
            final Operator operator = comparisonCriteria.getOperator();
            final ParsedValue parsedValue = new ParsedValue();
            final ParsedValue parsedValue2 = new ParsedValue();
            // When parseComparison fails, control falls through to the error thrown at the end.
            if (CriteriaHelper.parseComparison(comparisonCriteria, parsedValue, parsedValue2, this.context, operator, "other:internalname")) {
                this.applyOperator(operator, parsedValue, parsedValue2);
                // Pre-incrementing numbers the first comparison 1.
                this.whereClause.append(++this.paramIndex);
                this.formatIndex(this.paramIndex);
                // IN and NOT IN between a column and a literal list attach the parsed list values
                // to the filter; every other comparison carries a single value.
                if (operator == Operator.IN && comparisonCriteria.getLeft() instanceof ColumnExpression && comparisonCriteria.getRight() instanceof ListExpression) {
                    final ListExpression le = (ListExpression)comparisonCriteria.getRight();
                    CriteriaHelper.parseList(le, parsedValue2);
                    final FieldValue fieldValue = new FieldValue(parsedValue.value, parsedValue2.value, operator, parsedValue.column);
                    fieldValue.setValues(parsedValue2.listValues);
                    this.serverFilters.add(fieldValue);
                    b = true;
                }
                else if (operator == Operator.NOT_IN && comparisonCriteria.getLeft() instanceof ColumnExpression && comparisonCriteria.getRight() instanceof ListExpression) {
                    final ListExpression le2 = (ListExpression)comparisonCriteria.getRight();
                    CriteriaHelper.parseList(le2, parsedValue2);
                    final FieldValue fieldValue = new FieldValue(parsedValue.value, parsedValue2.value, operator, parsedValue.column);
                    fieldValue.setValues(parsedValue2.listValues);
                    this.serverFilters.add(fieldValue);
                    b = true;
                }
                else {
                    this.serverFilters.add(new FieldValue(parsedValue.value, parsedValue2.value, operator, parsedValue.column));
                    b = true;
                }
                return b;
            }
        }
        // Reached for any criterion that is neither an AND/OR nor a comparison that parses.
        throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.SQL, "Unable to process query statement criteria for server side filters."));
    }
    
    @Override
    public boolean addOrderBy(final SortItem sortItem) {
        try {
            final String directionName = directionName(sortItem.getOrder());
            final String g = this.context.getField(sortItem.getColumn()).getName();
            this.orderByTerms.add(directionName + "," + g);
            return true;
        }
        catch (DataException ex) {
            this.unsupportedItems.add(new UnsupportedItem(sortItem, ItemKind.OrderBy));
            return false;
        }
    }
    
    /**
     * Anything other than Desc, including null, maps to "asc".
     */
    public static String directionName(final SortOrder sortOrder) {
        if (sortOrder == SortOrder.Asc) {
            return "asc";
        }
        if (sortOrder == SortOrder.Desc) {
            return "desc";
        }
        return "asc";
    }
    
    private boolean isAggregateFunction(final String functionName) {
        return StringUtil.equalsIgnoreCase(functionName, "COUNT") || StringUtil.equalsIgnoreCase(functionName, "SUM") || StringUtil.equalsIgnoreCase(functionName, "MIN") || StringUtil.equalsIgnoreCase(functionName, "MAX") || StringUtil.equalsIgnoreCase(functionName, "AVG");
    }
    
    @Override
    public boolean addSelectItem(final FilterField filterField) {
        try {
            // A wildcard only sets the flag and is not added to either column list.
            if (filterField instanceof WildcardField) {
                this.hasWildcard = true;
                return true;
            }
            if (!(filterField instanceof FilterGroup) || !this.isAggregateFunction(filterField.getName())) {
                this.plainColumns.add(filterField);
                return true;
            }
            final FilterGroup filterGroup = (FilterGroup)filterField;
            final SortCollection arguments = filterGroup.getArguments();
            Criteria elem = null;
            // With no arguments, elem stays null, no column name is found, and the item is
            // unsupported.
            if (arguments != null && arguments.size() != 0) {
                elem = (Criteria)arguments.get(0);
            }
            String extractColumnName = null;
            if (elem instanceof WildcardField) {
                // "*" inside an aggregate maps to the column name "key".
                extractColumnName = "key";
            }
            else if (elem instanceof ColumnExpression) {
                // The "other:internalname" property wins over the field name when it is set;
                // getField throws DataException for an unknown column, which is caught below.
                final String internalName = this.context.getField(((ColumnExpression)elem).getName()).getProperty("other:internalname");
                extractColumnName = (StringUtil.isNullOrEmpty(internalName) ? this.context.getField(((ColumnExpression)elem).getName()).getName() : internalName);
            }
            if (StringUtil.isNullOrEmpty(extractColumnName)) {
                this.unsupportedItems.add(new UnsupportedItem(filterField, ItemKind.SelectListItem));
                return false;
            }
            // COUNT(*) with no alias gives the name "COUNT", as written in the query, and the key
            // "count:key".
            final String alias = filterGroup.getName().toLowerCase() + ":" + extractColumnName;
            String name;
            if (StringUtil.isNullOrEmpty(filterGroup.getAlias())) {
                name = filterGroup.getName();
            }
            else {
                name = filterGroup.getAlias();
            }
            this.aggregateColumns.add(new AggregateColumn(name, alias));
            return true;
        }
        catch (DataException ex) {
            this.unsupportedItems.add(new UnsupportedItem(filterField, ItemKind.SelectListItem));
            return false;
        }
    }
    
    /**
     * Every getter below returns the collection or builder itself, not a copy.
     */
    public StringBuilder getWhereBuilder() {
        return this.whereClause;
    }
    
    public FieldMap getContext() {
        return this.context;
    }
    
    public boolean isWildcard() {
        return this.hasWildcard;
    }
    
    public ArrayList<FieldValue> getServerFilters() {
        return this.serverFilters;
    }
    
    public ArrayList<FilterField> getPlainColumns() {
        return this.plainColumns;
    }
    
    public ArrayList<FilterField> getAggregateColumns() {
        return this.aggregateColumns;
    }
    
    /**
     * Zero-pads to at least four digits; for example, 7 becomes "0007".
     */
    private String formatIndex(final int n) {
        return String.format("%04d", n);
    }
    
    public ArrayList<String> getOrderByTerms() {
        return this.orderByTerms;
    }
}
