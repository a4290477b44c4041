package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the row sets: value entries, select-list batches, page fetches, record buffers, row sources. */
class RowSetRulesTest {
    private static final EvalContext EVAL = new EvalContext(false, null);

    /** The bounds of one condition on a column, keyed by value as the planner keys them. */
    private static ValueEntry bound(String condition) throws Exception {
        ComparisonCriteria comparison = (ComparisonCriteria) SqlParser.parseExpression(condition);
        RowSetHandler byValue = new RowSetHandler() {
            @Override
            public int compare(Object a, Object b) {
                return ((SortKey) a).getKey().compareTo(((SortKey) b).getKey(), EVAL);
            }

            @Override
            public void suspend() {
            }

            @Override
            public void resume() {
            }
        };
        SortKey key = new SortKey(new SortTerm(comparison), byValue);
        return new ValueEntry(new ArrayList<>(List.of(new ConstraintRange(key, comparison.getOperator(), PropagationMode.ValuePropagation))));
    }

    private static List<Operator> operators(ValueEntry entry) {
        List<Operator> operators = new ArrayList<>();
        for (ConstraintRange range : entry.getBounds()) {
            operators.add(range.getOperator());
        }
        return operators;
    }

    @Test
    void valueMapMergesBoundsAndKeepsTheOldEntryWhenTheyContradict() throws Exception {
        ValueContext context = new ValueContext(EVAL);
        ResultSink vendor = ResultSink.forTable("VENDOR");
        ValueMap map = new ValueMap();
        ValueEntry above5 = bound("RECORDNO > 5");
        map.mergeEntry(vendor, above5, context);
        assertSame(above5, map.get(vendor));
        map.mergeEntry(vendor, bound("RECORDNO >= 7"), context);
        assertEquals(List.of(Operator.BIGGER_EQUAL), operators(map.get(vendor)));
        ValueEntry kept = map.get(vendor);
        map.mergeEntry(vendor, bound("RECORDNO < 3"), context);
        assertSame(kept, map.get(vendor));
        map.mergeEntry(vendor, bound("NAME = 'x'"), context);
        assertEquals(List.of(Operator.BIGGER_EQUAL, Operator.EQUAL), operators(map.get(vendor)));

        assertNull(ValueMap.combine(null, null, PropagationMode.ValuePropagation, context));
        assertNull(ValueMap.combine(bound("RECORDNO > 5"), bound("RECORDNO < 3"), PropagationMode.ValuePropagation, context));
        assertEquals(List.of(), operators(ValueMap.combineNullable(bound("RECORDNO > 5"), bound("RECORDNO < 3"), PropagationMode.ValuePropagation, context)));
        assertEquals(List.of(Operator.SMALLER), operators(ValueMap.combineNullable(null, bound("RECORDNO < 3"), PropagationMode.ValuePropagation, context)));

        assertEquals(-1, map.resolveEntry(vendor, -1, PropagationMode.ValuePropagation, context).getDepth());
        ValueEntry bound = map.resolveEntry(vendor, 2, PropagationMode.ValuePropagation, context);
        assertEquals(2, bound.getDepth());
        assertSame(vendor, bound.getTable());
        assertEquals(-1, map.get(vendor).getDepth());
        assertNull(map.resolveEntry(ResultSink.forTable("CUSTOMER"), 0, PropagationMode.ValuePropagation, context));
    }

    private static Map<String, SortCollection<FilterField>> batches(int size, int items) throws Exception {
        SelectQuery query = new SelectQuery();
        for (int i = 0; i < items; i++) {
            query.getSelectItems().add(new ColumnExpression("C" + i));
        }
        return new BatchingSplitter(null, null, null).split(new BaseNode(size), query);
    }

    @Test
    void selectListSplitsIntoBatchesNamedByTheirFirstItem() throws Exception {
        Map<String, SortCollection<FilterField>> parts = batches(2, 5);
        assertEquals(List.of("PART0", "PART2", "PART4"), new ArrayList<>(parts.keySet()));
        assertEquals(List.of(2, 2, 1), parts.values().stream().map(List::size).toList());
        assertEquals(List.of("PART0", "PART2"), new ArrayList<>(batches(2, 4).keySet()));
        assertEquals(Map.of("PART0", List.of()), batches(3, 0));
    }

    @Test
    void pageIsFetchedInTheQuerySessionWithTheSortFlagTurned() throws Exception {
        QueryConfig query = new QueryConfig(null, null, null, null, null);
        List<Object> asked = new ArrayList<>();
        DataNode page = () -> true;
        OnDemandSource source = (q, number, ascending) -> {
            asked.add(List.of(q == query, number, ascending, Sessions.forQuery(q).getPhase()));
            return page;
        };
        assertSame(page, new PagedFetcher(source, query, true).fetchPage(3));
        assertSame(page, new PagedFetcher(source, query, false).fetchPage(4));
        assertEquals(List.of(List.of(true, 3, false, QueryPhase.FETCH), List.of(true, 4, true, QueryPhase.FETCH)), asked);
    }

    @Test
    void bufferSkipsDelegatedRecordsByCountAndResumesAfterClearUnlessSuspended(@TempDir Path folder) throws Exception {
        RecordBuffer buffer = new RecordBuffer(new DiskStore(folder.toString(), null));
        for (int i = 0; i < 10; i++) {
            Row row = new Row();
            row.set("N", Integer.toString(i));
            buffer.add(row);
        }
        buffer.skip(8);
        buffer.skip(5);
        assertEquals(0, buffer.count());
        buffer.clear();
        assertEquals(true, buffer.isDelegating());
        buffer.suspend();
        buffer.clear();
        assertEquals(false, buffer.isDelegating());
        buffer.clear();
        assertEquals(true, buffer.isDelegating());

        RecordBuffer memory = new RecordBuffer();
        for (int i = 0; i < 4; i++) {
            Row row = new Row();
            row.set("N", Integer.toString(i));
            memory.add(row);
        }
        memory.skip(1);
        memory.truncate(2);
        List<String> left = new ArrayList<>();
        for (DataRecord record : memory.items()) {
            left.add(record.getFields().get("N"));
        }
        assertEquals(List.of("1", "2"), left);
    }

    @Test
    void rowSourceIndexIsResizedToTheSizeAskedAndRowsReplacedByIdentity() {
        AbstractRowSource source = new AbstractRowSource(null, "rows", null) {
            @Override
            protected RowIndex loadIndex(SourceContext context) {
                return null;
            }

            @Override
            protected RowCursor fetchRows(ReadRequest reader, RowIndex index) {
                return null;
            }

            @Override
            protected RowCursor fetchRowsReverse(ReadRequest reader, RowIndex index) {
                return null;
            }
        };
        RowBucket done = () -> true;
        RowBucket open = () -> false;
        source.replaceRow(null, done);
        assertEquals(1, source.getRowCount());
        source.replaceRow(open, done);
        assertEquals(true, source.isComplete());
        source.replaceRow(done, open);
        assertEquals(false, source.isComplete());
        RowIndex index = source.getIndex(4, 0);
        assertSame(index, source.getIndex(4, 9));
        assertEquals(6, source.getIndex(6, 0).getSize());
        assertEquals(6, source.getRowCount());
    }
}
