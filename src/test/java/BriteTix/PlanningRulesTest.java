package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The planner's rules: bounds on a column, sets of equal keys, merged support decisions. */
class PlanningRulesTest {
    private static final EvalContext CASELESS = new EvalContext(false, null);

    private static boolean contradicts(String where) throws Exception {
        return PlanningStep.contradicts(SqlParser.parse("SELECT NAME FROM VENDOR WHERE " + where).getSource(), CASELESS);
    }

    @Test
    void boundsOnOneColumnAreIntersected() throws Exception {
        assertTrue(contradicts("RECORDNO > 5 AND RECORDNO < 3"));
        assertTrue(contradicts("RECORDNO >= 5 AND NAME = 'x' AND RECORDNO <= 4"));
        assertTrue(contradicts("RECORDNO = 3 AND RECORDNO = 4"));
        assertTrue(contradicts("RECORDNO < 5 AND RECORDNO < 9 AND RECORDNO >= 5"));
        assertTrue(contradicts("NAME = 'ACME' AND NAME IS NULL"));
        assertTrue(contradicts("NAME = 'b' AND NAME < 'A'"));
        assertFalse(contradicts("RECORDNO >= 5 AND RECORDNO <= 5"));
        assertFalse(contradicts("RECORDNO = 3 AND RECORDNO < 4"));
        assertFalse(contradicts("NAME = 'ACME' AND NAME = 'acme'"));
        assertFalse(contradicts("NAME IS NULL AND NAME IS NULL"));
        assertTrue(contradicts("NAME IS NOT NULL AND NAME IS NULL"));
        assertTrue(PlanningStep.contradicts(SqlParser.parse("SELECT NAME FROM VENDOR WHERE NAME = 'ACME' AND NAME = 'acme'").getSource(), new EvalContext(true, null)));
        // bounds on different columns, or joined by OR, do not meet
        assertFalse(contradicts("RECORDNO > 5 AND CREDITLIMIT < 3"));
        assertFalse(contradicts("RECORDNO > 5 OR RECORDNO < 3"));
    }

    private static SortKey key(String table, String column) {
        ColumnExpression c = new ColumnExpression(column);
        c.setTable(ResultSink.forTable(table));
        return new SortKey(new SortTerm(new ComparisonCriteria(c, Operator.EQUAL, new ValueExpression(ValueType.NUMBER, 1))), new SortKey.KeyComparator(CASELESS));
    }

    @Test
    void equalKeysShareOneSet() {
        DisjointSetList sets = new DisjointSetList();
        sets.mergeIntoSet(key("VENDOR", "CITY"), key("CUSTOMER", "CITY"));
        assertEquals(1, sets.size());
        assertEquals(2, sets.get(0).size());
        sets.mergeIntoSet(key("CUSTOMER", "CITY"), key("CONTACT", "CITY"));
        sets.mergeIntoSet(key("VENDOR", "TERMNAME"), key("CUSTOMER", "TERMNAME"));
        assertEquals(2, sets.size());
        Criteria partner = sets.findPartner(key("VENDOR", "CITY").getCriteria(), ResultSink.forTable("CONTACT"));
        assertEquals("CONTACT", partner.getSource().getName());
        assertNull(sets.findPartner(key("VENDOR", "NAME").getCriteria(), ResultSink.forTable("CONTACT")));
    }

    private static SupportInfo info(SupportLevel level, ClauseType type, Object part) {
        Hashtable<ClauseType, List<Object>> items = new Hashtable<>();
        if (part != null) {
            items.put(type, List.of(part));
        }
        return new PushdownResult() {
            public SupportLevel getStatus() { return level; }
            public List<Object> getValues() { return null; }
            public Hashtable<Object, Object> getRequestMap() { return null; }
            public Hashtable<ClauseType, List<Object>> getClauses() { return items; }
        };
    }

    @Test
    void supportDecisionsMerge() {
        Object sort = "ORDER BY";
        MergedSupportInfo partial = new MergedSupportInfo(info(SupportLevel.Partial, ClauseType.OrderBy, sort), info(SupportLevel.Complete, null, null), true, false);
        assertEquals(SupportLevel.Partial, partial.getLevel());
        assertEquals(SupportLevel.Complete, new MergedSupportInfo(info(SupportLevel.Partial, null, null), info(SupportLevel.Complete, null, null), true, false).getLevel());
        MergedSupportInfo none = new MergedSupportInfo(info(SupportLevel.None, ClauseType.Join, "JOIN"), info(SupportLevel.Partial, ClauseType.OrderBy, sort), true, false);
        assertEquals(SupportLevel.Partial, none.getLevel());
        assertEquals(List.of("JOIN"), none.getPartialItems().get(ClauseType.Join));
        assertSame(sort, none.getPartialItems().get(ClauseType.OrderBy).get(0));
        assertEquals(SupportLevel.None, new MergedSupportInfo(info(SupportLevel.None, null, null), info(SupportLevel.Complete, null, null), false, false).getLevel());
        assertEquals(SupportLevel.None, new MergedSupportInfo(info(SupportLevel.Complete, null, null), info(SupportLevel.Complete, null, null), true, true).getLevel());
    }
}
