package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The operand model and operator engine of the first commit's query engine. */
class OperandsTest {
    @Test
    void rowNumberOperatorNumbersOnAcrossRowsAndTakesTheFloatingRowsPosition() throws Exception {
        EvalContext eval = new EvalContext(false, null);
        ExpressionCompiler compiler = new ExpressionCompiler();
        RowNumberOperator operator = new RowNumberOperator((FilterGroup) null, null, null, compiler);
        RowContext row = new RowContext(null, eval, null, new FieldMap(), new Row());
        // a second operator of the same expression keeps its value in a slot of its own
        RowNumberOperator other = new RowNumberOperator((FilterGroup) null, null, null, compiler);
        other.computeRowNumber(eval, new FloatingRow(row, 1));
        List<Object> numbers = new ArrayList<>();
        for (int position = 5; position < 8; position++) {
            assertEquals(OperatorResults.EMPTY, operator.computeRowNumber(eval, new FloatingRow(row, position)));
            numbers.add(eval.getSlot(operator.getSlotIndex()).value);
        }
        assertEquals(List.of(0, 1, 2), numbers);
        assertEquals(0, eval.getSlot(other.getSlotIndex()).value);
        assertEquals(9, ((ValueResult) operator.createRowNumberResult(eval, new FloatingRow(row, 9))).getValue());
    }

    @Test
    void listRowReaderGivesTheFirstValueOfEachColumnAndNullOrEmptyForAMissingOne() throws Exception {
        ColumnDef[] columns = { new ColumnDef("NAME", java.sql.Types.VARCHAR, 20), new ColumnDef("CITY", java.sql.Types.VARCHAR, 20) };
        ValueChildren children = new ValueChildren();
        Value acme = new StringValue("Acme", java.sql.Types.VARCHAR, false);
        children.put(ListRowReader.createKey(new StringValue("NAME", java.sql.Types.VARCHAR, false)), new ValueList(List.of(acme, new StringValue("Other", java.sql.Types.VARCHAR, false))));
        Value row = new TypedValue(DataTypes.OBJECT, children);
        for (boolean useNull : new boolean[] { true, false }) {
            ListRowReader reader = new ListRowReader(columns, List.of("NAME", "CITY"), useNull);
            reader.load(row);
            assertTrue(reader.next());
            assertEquals(acme, reader.getValue(0));
            assertEquals(useNull ? ValueConstants.NULL_VALUE : ValueConstants.EMPTY_VALUE, reader.getValue(1));
            assertFalse(reader.next());
            assertTrue(reader.absolute(-1));
            assertTrue(reader.next());
        }
    }

    @Test
    void pathRowAggregatorGathersTheValuesOfEachKeyInOrder() throws Exception {
        AggregateState state = new PathRowAggregator(null, null).createState(new StreamedRowSource(null), null);
        assertNull(state.createNode(() -> 2, 1, true).getValue());
        AggregateNode node = state.createNode(() -> 1, 1, true);
        for (String[] pair : new String[][] { { "a", "1" }, { "b", "2" }, { "a", "3" } }) {
            state.accumulate(node, new ValueList(List.of(text(pair[0]), text(pair[1]))));
        }
        KeyedMap map = (KeyedMap) node.getValue();
        assertEquals(2, map.size());
        List<Object> values = new ArrayList<>();
        for (Value value : ((ValueBucket) map.get(ListRowReader.createKey(text("a")))).getValues()) {
            values.add(value.getObject());
        }
        assertEquals(List.of("1", "3"), values);
    }

    private static Value text(String text) {
        return new StringValue(text, java.sql.Types.VARCHAR, false);
    }

    @Test
    void objectReferencesAreEquivalentByNameAndTableAndWriteTheirPathBracketed() throws Exception {
        ResultSink vendor = new ResultSink(null, null, "VENDOR", "v", null);
        ObjectReference name = new ObjectReference("NAME", vendor);
        assertTrue(name.isEquivalent(new ObjectReference("NAME", new ResultSink(null, null, "CUSTOMER", "v", null)), null));
        assertFalse(name.isEquivalent(new ObjectReference("NAME", ResultSink.forTable("VENDOR")), null));
        assertFalse(name.isEquivalent(new ObjectReference("CITY", vendor), null));
        assertEquals("[v].[NAME]", name.appendPath(new StringBuilder()).toString());
        assertEquals("[a]]b]", new ObjectReference("a]b", null).appendPath(new StringBuilder()).toString());
    }
}
