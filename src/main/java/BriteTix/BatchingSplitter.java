/*
 * Splits a select query's items into consecutive groups of at most batchSize items. Each group
 * goes into the first list, and its name, partName of the index of its first item, goes into the
 * second. configure must run before split, because it reads batchSize from the BaseNode.
 */
package BriteTix;

import java.util.List;

class BatchingSplitter extends QuerySplitter
{
    private int batchSize;
    
    public BatchingSplitter(final QueryConfig queryConfig, final QueryData queryData, final QueryState queryState) {
        super(queryConfig, queryData, queryState);
    }
    
    @Override
    protected void configure(final BaseNode baseNode) {
        this.batchSize = baseNode.getBatchSize();
    }
    
    @Override
    protected void split(final SelectQuery selectQuery, final List<SortCollection<FilterField>> list, final List<String> list2) throws Exception {
        final SortCollection items = selectQuery.getSelectItems();
        SortCollection sortCollection = new SortCollection();
        list.add(sortCollection);
        list2.add(this.partName(0));
        int i = 0;
        // With 5 items and batchSize 2, the groups are items 0–1, 2–3 and 4, named partName(0),
        // partName(2) and partName(4).
        while (i < items.size()) {
            sortCollection.add(items.get(i));
            // Leaving on the last item stops an exact multiple, such as 4 items in batches of 2,
            // from ending with an extra empty group.
            if (i + 1 == items.size()) {
                break;
            }
            if (sortCollection.size() == this.batchSize) {
                sortCollection = new SortCollection();
                list.add(sortCollection);
                list2.add(this.partName(i + 1));
            }
            ++i;
        }
    }
}
