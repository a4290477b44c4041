package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The operand model and operator engine of the first commit's query engine. */
class OperandsTest {
    @Test
    void rowNumberOperatorNumbersOnAcrossRowsAndTakesTheFloatingRowsPosition() throws Exception {
        EvalContext eval = new EvalContext(false, null);
        RowNumberOperator operator = new RowNumberOperator((FilterGroup) null, null, null, null);
        RowContext row = new RowContext(null, eval, null, new FieldMap(), new Row());
        List<Object> numbers = new ArrayList<>();
        for (int position = 5; position < 8; position++) {
            assertEquals(OperatorResults.EMPTY, operator.computeRowNumber(eval, new FloatingRow(row, position)));
            numbers.add(eval.getSlot(operator.getSlotIndex()).value);
        }
        assertEquals(List.of(0, 1, 2), numbers);
        assertEquals(9, ((ValueResult) operator.createRowNumberResult(eval, new FloatingRow(row, 9))).getValue());
    }
}
