/*
 * Holds the shared state and logic of a query expression that stands for a column of a row source,
 * a bound parameter constant, or a resolved variable. For expressions with a handle criteria,
 * prepare computes a Value and a column definition once. For plain column references, bindColumn
 * records the row index and definition, and evaluate reads the cell on each call. Flag queries
 * such as isAggregate or isLiteral are answered by the attached operand. copyAt and isEquivalent
 * let callers duplicate expressions and match them across a query, and getFieldInfo needs
 * bindColumn or prepare to have built a column definition first.
 */
package BriteTix;

import java.sql.Types;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public abstract class BaseExpression implements Reference {
    public static String constPrefix = "@Const@";

    /**
     * Column description built by prepare or bindColumn; getFieldInfo throws while it is still
     * null.
     */
    private ColumnDef columnDef;

    /** Column index in the row **/
    private int columnIndex = -1;

    /** Index of the value in the tuple **/
    private int tupleIndex = -1;

    /**
     * Kept only when there is no handle object; setLevel otherwise forwards to the operand and
     * leaves this field as it was, and getLevel still returns this field.
     */
    private int level = -1;

    /** The associated reference handle **/
    private Operand handleObject;

    /**
     * Set by prepare for handle-based expressions, and overwritten with the row's cell on each
     * evaluate for column references.
     */
    private Value value;

    /** The criteria that supplies the value. **/
    private Criteria handle;

    /** Referenced name. **/
    private String name;

    /**
     * Alias used as the result column name.
     */
    private String alias;

    /** Display name of the referenced table. **/
    private String displayName;

    /** The referenced table. **/
    private ResultSink table;

    /**
     * Makes prepare do its work once; it is set only after that work completes.
     */
    private boolean prepared = false;

    /**
     * Once true it stays true through prepare; evaluate then returns the null value unless a
     * column index has been bound.
     */
    private boolean constant = false;

    /** The enclosing object. **/
    private Criteria owner;

    /**
     * Placement given per copy by copyAt or by setPosition; -1 until then.
     */
    private int position = -1;

    /**
     * copy reuses the current position and subQuery pair, while copyAt takes new ones.
     */
    private ExprPosition subQuery;

    /** The java.sql.Types type the expression is declared with (0: that of its value). */
    private int dataType;

    /**
     * Stored for subclasses through the accessors below; nothing in this class reads format or
     * options.
     */
    private String format;

    private int options;

    /**
     * Constructor.
     *
     * @param owner
     *            criteria that contains this expression
     * @param handle
     *            associated criteria
     * @param eName
     *            referenced name
     * @param eObj
     *            referenced table
     * @param eAlias
     *            alias name
     * @param dName
     *            display name; the table's display name when null
     * @param handleObject
     *            associated operand
     */
    protected BaseExpression(Criteria owner, Criteria handle, String eName, ResultSink eObj, String eAlias,
                             String dName, Operand handleObject) {
        this.handle = handle;
        this.owner = owner;
        this.name = eName;
        this.table = eObj;
        this.alias = eAlias;
        // A null dName falls back to the table's display name, and stays null when there is no
        // table either.
        dName = (dName == null) ? ((eObj == null) ? null : eObj.getDisplayName()) : dName;
        this.displayName = dName;
        this.handleObject = handleObject;
    }

    @Override
    public Reference copy() throws Exception {
        return copyAt(position, subQuery);
    }

    @Override
    public Reference copyAt(int position, ExprPosition subQuery) throws Exception {
        // Only evaluation state, owner and placement carry over; name, alias, table, handle,
        // column definition and the prepared and constant flags are whatever newInstance sets, and
        // the Value object is shared with the original rather than duplicated.
        BaseExpression be = newInstance();
        be.value = value;
        be.tupleIndex = tupleIndex;
        be.level = level;
        be.columnIndex = columnIndex;
        be.owner = owner;
        be.position = position;
        be.subQuery = subQuery;
        return be;
    }

    protected FieldInfo createColumnDef(String name, int type, int maxLen, QueryContext tc) throws Exception {
        // The definition carries the given name, type and maximum length plus this expression's
        // alias; tc is not read.
        return new FieldInfo(-1, "", "", "", "", name, getAlias(), type, 0, maxLen, 0, 0, false, false,
                false, true, true, false, false, null, null, null);

    }

    @Override
    public boolean isSameOwner(Object dObject) {
        // Owner identity (==), not equals, decides the match, and a null argument never matches.
        return (dObject != null && owner == dObject);
    }

    @Override
    public boolean containsOwner(List<Object> iObjects) {
        // A null list holds no owners; otherwise the first identical owner ends the scan.
        if (iObjects == null) {
            return false;
        }
        Iterator<Object> iter = iObjects.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (isSameOwner(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isValueExpression() {
        return ExprUtil.isValueExpression(handle);
    }

    @Override
    public Criteria getOwner() {
        return owner;
    }

    /**
     * Set the Reference handle.
     *
     * @param handleObject
     *            the associated operand
     **/
    @Override
    public void setHandleObject(Operand handleObject) {
        this.handleObject = handleObject;
    }

    /**
     * Set the Reference name.
     *
     * @param eName
     *            reference object name
     **/
    protected void setName(String eName) {
        this.name = eName;
    }

    @Override
    public void setTable(ResultSink eObj) {
        this.table = eObj;
        if (eObj != null && eObj.getDisplayName() != null && eObj.getDisplayName().length() > 0) {
            this.displayName = eObj.getDisplayName();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ResultSink getTable() {
        return table;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isAggregate() {
        // This and the other flag checks below delegate to the handle operand and report false
        // when there is none.
        Operand o = getHandleObject();
        return o != null && o.isAggregate();
    }

    @Override
    public boolean isWindowFunction() {
        Operand o = getHandleObject();
        return o != null && o.isWindowFunction();
    }

    @Override
    public boolean hasSubQuery() {
        Operand o = getHandleObject();
        return o != null && o.hasSubQuery();
    }

    @Override
    public boolean hasHandle() {
        return handle != null;
    }

    @Override
    public boolean isDistinct() {
        Operand o = getHandleObject();
        return o != null && o.isDistinct();
    }

    @Override
    public boolean hasParameters() {
        Operand o = getHandleObject();
        return o != null && o.hasParameters();
    }

    @Override
    public boolean isWildcard() {
        Operand o = getHandleObject();
        return o != null && o.isWildcard();
    }

    @Override
    public boolean isLiteral() {
        Operand o = getHandleObject();
        return o != null && o.isLiteral();
    }

    @Override
    public void accept(ExprVisitor visitor) {
    }

    @Override
    public boolean isFunction() {
        Operand o = getHandleObject();
        return o != null && o.isFunction();
    }

    @Override
    public Operand getHandleObject() {
        return handleObject;
    }

    @Override
    public Object getObject() {
        return value.getObject();
    }

    @Override
    public void setParameter(Object params) {
    }

    @Override
    public void setObject(Object value) {
        // Before any value exists the call does nothing, so the given object is dropped.
        if (this.value != null) {
            this.value.setObject(value);
        }
    }

    @Override
    public void prepare(QueryContext ctx) throws Exception {
        // Repeat calls return at once, which lets isEquivalent call prepare on both sides freely.
        if (prepared) {
            return;
        }

        if (hasHandle()) {
            // Value expressions take their constant from the context's parameter table under the
            // expression's parameter key; any other handle is resolved to a value now.
            if (isValueExpression()) {
                // Constant
                boolean userDateFormat = ctx.isUserDateFormat();
                ParamInfo pInfo = ctx.getParameter(((ValueExpression) handle).getParameterKey());

                ConstantValue cv = new ConstantValue(pInfo.getValue(), pInfo.getText(), pInfo
                        .getType(), userDateFormat);
                this.value = cv;

                // The constant's string length becomes the column's maximum length.
                String value = cv.toString();

                // Create column def
                this.columnDef = createColumnDef(pInfo.getName(), pInfo.getType(), value.length(), ctx);
            } else {
                // Variable
                ResolvedValue elem = handle.resolve();
                // "<null>" is supplied as the fallback text; this one string supplies both the
                // column name when there is no alias and the column length.
                String valueStr = elem.asString("<null>");

                // Create value object
                this.value = toValue(elem, valueStr, ctx);

                // Create column def; the value text names the column when no alias is given
                String colName = this.getAlias();
                // Example: no alias and resolved text "abc" give a column named "abc" with maximum
                // length 3.
                if (colName == null || colName.length() == 0) {
                    colName = valueStr;
                }
                columnDef = createColumnDef(colName, elem.getTypeCode(), valueStr.length(),
                        ctx);
            }
        }

        // prepared is set last, so if any step above throws, the next call redoes the work;
        // constant, once true, is never cleared here.
        constant = constant || ObjectUtil.isEmpty(columnDef);
        prepared = true;
    }

    public static Value toValue(ResolvedValue elem, String valueStr, QueryContext ctx) throws Exception {
        // Picks the Value by the resolved type; only the DATETIME branch honours the context's
        // user date format, and every other branch passes false.
        ValueType elemType = elem.getValueType();
        int expType = elem.getTypeCode();

        if (elemType == ValueType.BOOLEAN) {
            // A null boolean stays null; otherwise asBoolean with fallback false picks TRUE or
            // FALSE.
            return new ConstantValue(
                    ((elem.getValue() == null) ? null
                            : (elem.asBoolean(false) ? Boolean.TRUE
                            : Boolean.FALSE)), valueStr, expType, false);
        } else if (elemType == ValueType.DATETIME) {
            Object d = elem.getValue();
            // Values already of the date types used here are kept as they are.
            if ((d instanceof DateTime) || (d instanceof DateOnly)) {
                return new ConstantValue(d, valueStr, expType, ctx.isUserDateFormat());
            }

            DateTime dt;
            if (d == null) {
                dt = null;
            } else if (expType == Types.TIME || expType == Types.DATE) {
                // Parse the string value
                String text = elem.asString(null);
                // TIME and DATE values are parsed again from their text with the context parser,
                // and the result is cast to DateTime.
                dt = (DateTime) ctx.getParser(true).parse(text, expType, 0);
            } else {
                DateTime defDate = null;
                // Every other date type is converted by asDateTime with a null fallback.
                dt = elem.asDateTime(defDate);
            }

            return new ConstantValue(dt, valueStr, expType, ctx.isUserDateFormat());
        } else if (elemType == ValueType.NUMBER) {
            Object p = elem.getValue();

            // Make sure a String argument is converted to the right thing
            if (p instanceof String) {
                // A number that arrived as text is converted with 0.0 as the fallback; values of
                // other types pass through unchanged.
                p = elem.asNumber(new BigDecimal("0.0"));
            }

            return new ConstantValue(p, valueStr, expType, false);
        } else if (elemType == ValueType.NULL) {
            // Every NULL result is the one shared NULL_VALUE instance.
            return ConstantValue.NULL_VALUE;
        } else if (elemType == ValueType.STRING) {
            return new ConstantValue(elem.asString(null), valueStr, expType, false);
        } else {
            return new ConstantValue(elem.getValue(), valueStr, expType, false);
        }
    }

    @Override
    public Value evaluate(RowSource row) throws Exception {
        // A constant without a bound column yields NULL_VALUE, whatever value prepare stored.
        if (isConstant() && columnIndex < 0) {
            return ConstantValue.NULL_VALUE;
        }
        if (!hasHandle()) {
            if (columnIndex < 0)
                return ConstantValue.NULL_VALUE;
            // Column references read the bound cell and cache it in value, so isNull, compareTo
            // and getDataType reflect the last row evaluated; handle-based expressions return what
            // prepare stored.
            value = row.getValue(columnIndex);
        }
        return value;
    }

    @Override
    public Value getTupleValue(RowSource row) throws Exception {
        // Example: tupleIndex 3 on a row of size 3 returns null instead of reading past the end.
        if (tupleIndex < 0 || row == null || row.size() <= tupleIndex) {
            return null;
        }
        return row.getValue(tupleIndex);
    }

    @Override
    public int compareTo(Value rhs, QueryContext ctx) {
        if (value == null) {
            // A missing value sorts below any present rhs and a missing rhs sorts above any
            // present value; two missing values compare equal.
            return ((rhs == null) ? 0 : -2147483647);
        } else {
            return ((rhs == null) ? Integer.MAX_VALUE : value.compareTo(rhs, ctx));
        }
    }

    @Override
    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public void setTupleIndex(int tupleIndex) {
        this.tupleIndex = tupleIndex;
    }

    @Override
    public int getTupleIndex() {
        return tupleIndex;
    }

    @Override
    public void setLevel(int level) {
        if (getHandleObject() != null) {
            getHandleObject().setLevel(level);
        } else {
            this.level = level;
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public boolean isNull() {
        return (value == null || value.isNull());
    }

    @Override
    public int getDataType() {
        // Before a value exists the declared dataType applies, and 0 falls back to the code of the
        // standard default type.
        return (value == null ? (dataType != 0 ? dataType : (int) DataTypes.standard.defaultType.getCode()) : value
                .getDataType());
    }

    @Override
    public int getPrecision() {
        return (value == null ? -99
                : value.getPrecision());
    }

    @Override
    public void remap(Index a, Index t) {
    }

    @Override
    public List<Index> getIndexes() {
        return null;
    }

    /**
     * Determines whether this expression is equivalent to the given operand. If
     * it is a constant or criteria then determine whether the base expressions
     * are the same.
     *
     * @param vh
     *            the other operand
     * @param ctx
     *            the query context
     * @return true if the two objects are deemed to be equivalent
     * @throws Exception
     */
    @Override
    public boolean isEquivalent(Operand vh, QueryContext ctx) throws Exception {
        // For references, two value expressions match on parameter key, a value expression never
        // matches any other kind, and a handle-based expression never matches a column reference.
        if (vh instanceof Reference) {
            Reference expr = (Reference) vh;
            // if either side is a value expression
            if (isValueExpression() || expr.isValueExpression()) {
                // if both sides are value expression
                if (isValueExpression() && expr.isValueExpression()) {
                    ValueExpression ve = (ValueExpression) getHandle();
                    ValueExpression veOther = (ValueExpression) expr.getHandle();
                    return ObjectUtil.areEqual(ve.getParameterKey(), veOther.getParameterKey());
                }
                // one is value expression and the other is not
                return false;
            }
            if (hasHandle() ^ expr.hasHandle()) {
                return false;
            }
            // Handle-based pairs are prepared and compared by value, and that result is final;
            // OperandComparator is not consulted for them.
            if (hasHandle()) {
                // if both sides are constants then compare the values
                prepare(ctx);
                expr.prepare(ctx);
                return (compareTo(expr, ctx) == 0);
            }
            // Column references must agree on name and on their table's display name before the
            // generic comparison runs.
            if (!ObjectUtil.areEqual(getName(), expr.getName())) {
                return false;
            }
            if (!ObjectUtil.areEqual(getTable().getDisplayName(), expr.getTable().getDisplayName())) {
                return false;
            }
        } else if (!ObjectUtil.areEqual(getSignature(), vh.getSignature())) {
            // Operands that are not references are screened by signature before the generic
            // comparison.
            return false;
        }
        // at this point the base expressions appeared to be the same, check the
        // rest
        return OperandComparator.areEquivalent(this, vh, ctx);
    }

    @Override
    public Value getDefault() {
        return null;
    }

    @Override
    public String getSignature() {
        // The name serves as signature, so a name rewritten by bindColumn also lands in the column
        // definition built there.
        return getName();
    }

    @Override
    public Criteria getHandle() {
        return handle;
    }

    @Override
    public Operand[] getOperands() {
        return new Operand[]{this};
    }

    @Override
    public FieldInfo getFieldInfo(int index, int colNum) {
        if (columnDef == null) {
            // Example: column ID of table ORDERS aliased as o is reported as o.ID, unaliased as
            // ORDERS.ID, and with no table as just ID.
            String qualifiedName = (table == null) ? name : ((table.isAliased() ? table.getDisplayName() : table
                    .getTableName()) + "." + name);
            throw new RuntimeException("Object with name " + qualifiedName + " is not existing ");
        }
        return FieldInfo.create(index, columnDef.getTableName(), columnDef
                .getTableAlias(), columnDef.getColumnName(), columnDef.getColumnLabel(),
                columnDef);
    }

    @Override
    public void bindColumn(int columnIndex, ColumnDef colDef) {
        // A wildcard takes the bound column's label as both name and alias before the signature is
        // read below.
        if (ObjectUtil.areEqual(getName(), "*")) {
            name = colDef.getColumnLabel();
            alias = colDef.getColumnLabel();
        }
        this.columnIndex = columnIndex;

        String myDisplayName = getDisplayName();
        // Nested query columns are recognised by their type or by a display name starting with
        // NESTED_QUERY_mq1234567890.
        boolean isNestedQuery = (this instanceof NestedQuery.Column) || (!ObjectUtil
                .isEmpty(myDisplayName) && myDisplayName.startsWith("NESTED_QUERY_mq1234567890"));

        String myTableName;
        String myTableAlias;

        // For a nested query expression, the original query table name should be
        // retained.
        if (isNestedQuery) {
            // Nested query columns keep the inner query's column name, table name and table alias
            // from colDef.
            name = colDef.getColumnName();
            myTableName = colDef.getTableName();
            myTableAlias = colDef.getTableAlias();
        } else {
            // Other expressions take the table name from their own table and use their display
            // name as the table alias.
            myTableName = getTable().getTableName();
            myTableAlias = getDisplayName();
        }

        // The index and the remaining details come from colDef; the column name is getSignature
        // after any rewrite above.
        columnDef = FieldInfo.create(colDef.getIndex(),
                myTableName, myTableAlias, getSignature(),
                getAlias(), colDef);
    }

    @Override
    public boolean isConstant() {
        return constant;
    }

    @Override
    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    @Override
    public boolean isCorrelated() {
        return false;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Set expression's position
     *
     * @param position
     */
    protected void setPosition(int position) {
        this.position = position;
    }

    @Override
    public ExprPosition getSubQuery() {
        return subQuery;
    }

    protected void setDataType(int dataType) {
        this.dataType = dataType;
    }

    protected String getFormat() {
        return format;
    }

    protected void setFormat(String format) {
        this.format = format;
    }

    protected int getOptions() {
        return options;
    }

    protected void setOptions(int options) {
        this.options = options;
    }

    /**
     * Creates an empty instance of the concrete expression type.
     **/
    protected abstract BaseExpression newInstance() throws Exception;
}
