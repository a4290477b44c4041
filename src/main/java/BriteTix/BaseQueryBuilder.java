package BriteTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Walks a statement for a REST request: its select list, its WHERE and its ORDER BY go to addSelectItem,
 * addCriteria and addOrderBy of the subclass; what a subclass can't send is kept in unsupportedItems.
 */
public abstract class BaseQueryBuilder {
    protected final ParentNode parentNode;
    protected final FieldMap context;
    protected final List<UnsupportedItem> unsupportedItems = new ArrayList<>();

    protected BaseQueryBuilder(ParentNode parentNode, FieldMap context) {
        this.parentNode = parentNode;
        this.context = context;
    }

    public abstract boolean addCriteria(Criteria criteria, ArrayList<FieldValue> fieldValues, boolean b) throws DataException;

    public abstract boolean addOrderBy(SortItem sortItem);

    public abstract boolean addSelectItem(FilterField filterField);

    /** Takes the select list, the WHERE and the ORDER BY of a query. */
    public void analyze() throws DataException {
        for (FilterField field : parentNode.getFields()) {
            addSelectItem(field);
        }
        build();
        if (parentNode instanceof ChildNode) {
            for (SortItem sort : ((ChildNode) parentNode).getOrderBy()) {
                addOrderBy(sort);
            }
        }
    }

    /**
     * Takes the WHERE of a statement. A part the service can't filter on fails the statement: the rows are not
     * filtered again here, and the filters sent without it (one side of an OR) would lose rows.
     */
    public void build() throws DataException {
        Criteria where = getCriteria();
        if (where != null && !addCriteria(where, new ArrayList<>(), true)) {
            throw ErrorFactory.create(393220, ErrorCategory.SQL, "The condition {0} cannot be sent to the service.",
                String.valueOf(unsupportedItems.isEmpty() ? where : unsupportedItems.get(0).getItem()));
        }
    }

    public Criteria getCriteria() {
        return parentNode == null ? null : parentNode.getCriteria();
    }

    /** The values an INSERT or UPDATE writes, by column name (the columns named in the statement). */
    public Hashtable<String, FieldValue> getFieldValues() throws DataException {
        Hashtable<String, FieldValue> values = new Hashtable<>();
        for (FilterField field : parentNode.getFields()) {
            FieldValue value = new FieldValue();
            value.setColumn(context.getColumn(field.getColumnName()));
            value.setValue(field.getValue() == null ? null : field.getValue().asString(null));
            values.put(field.getColumnName(), value);
        }
        return values;
    }

    /** The sides come column first from parseComparison, which takes no other order: nothing to turn round. */
    protected void applyOperator(Operator operator, ParsedValue left, ParsedValue right) {
    }

    /** The REST query filters fields only: a condition on a function is not sent. */
    protected boolean buildFunctionCriteria(ComparisonCriteria criteria) {
        unsupportedItems.add(new UnsupportedItem(criteria, ItemKind.Criteria));
        return false;
    }

    protected boolean buildContainsCriteria(ComparisonCriteria criteria) {
        return buildFunctionCriteria(criteria);
    }
}
