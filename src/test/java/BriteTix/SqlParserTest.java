package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SqlParserTest
{
    private static SelectStatement select(String sql) throws DataException
    {
        ParsedQuery q = SqlParser.parse(sql);
        assertEquals(StatementType.SELECT, q.getType());
        return (SelectStatement)q.getSource();
    }

    @Test
    void selectReadsEveryClause() throws DataException
    {
        SelectStatement s = select("SELECT TOP 5 v.VENDORID, NAME AS n, upper(NAME) u, 'x' kind FROM VENDOR v "
            + "WHERE v.STATUS = 'active' ORDER BY NAME DESC, VENDORID");
        ResultFieldCollection f = s.getFields();
        assertEquals("[v.VENDORID, NAME, UPPER(NAME), 'x']", f.toString());
        assertEquals("n", f.get(1).getAlias());
        assertEquals("u", f.get(2).getAlias());
        assertTrue(f.get(3) instanceof ExcludedField);
        assertEquals("VENDOR", ((ColumnExpression)f.get(0)).getObjectName());
        assertEquals("VENDOR", ((ColumnExpression)((FilterGroup)f.get(2)).getOperands().get(0)).getObjectName());
        assertEquals("v", s.getRoot().getAlias());
        assertEquals("(v.STATUS = 'active')", s.getWhere().toString());
        assertEquals("[NAME DESC, VENDORID ASC]", s.getOrderBy().toString());
        assertEquals(5, s.getMaxRows());

        s = select("select * from [Vendor Bank] limit 10 offset 20");
        assertTrue(s.isSelectAll());
        assertEquals("Vendor Bank", s.getTableName());
        assertEquals(10, s.getMaxRows());
        assertEquals(20, s.getOffsetValue());
        assertNull(s.getWhere());
        assertEquals(-1, select("SELECT NAME FROM VENDOR").getMaxRows());

        s = select("SELECT DISTINCT b.RECORDNO, v.NAME FROM co.dbo.APBILL b LEFT JOIN VENDOR v ON b.VENDORID = v.VENDORID");
        assertTrue(s.isDistinct());
        assertEquals("co", s.getRoot().getCatalog());
        assertEquals("dbo", s.getRoot().getSchemaName());
        assertEquals("[co.dbo.APBILL b, VENDOR v]", s.getSources().toString());
        assertEquals("VENDOR", ((ColumnExpression)s.getFields().get(1)).getObjectName());
        assertEquals("LEFT JOIN VENDOR v ON (b.VENDORID = v.VENDORID)", s.getJoins().get(0).toString());
    }

    @Test
    void aggregatesAndGroupBy() throws DataException
    {
        SelectStatement s = select("SELECT VENDORID, COUNT(*), SUM(TOTALDUE) FROM APBILL GROUP BY VENDORID HAVING COUNT(*) > 1");
        assertTrue(s.getFields().get(1) instanceof AggregateField);
        assertTrue(((AggregateField)s.getFields().get(1)).getArguments().get(0) instanceof WildcardField);
        assertEquals("SUM(TOTALDUE)", s.getFields().get(2).toString());
        assertFalse(s.getFields().get(0) instanceof FilterGroup);
        assertTrue(s.hasAggregate());
        assertFalse(select("SELECT UPPER(NAME) FROM VENDOR").hasAggregate());
        assertEquals("[VENDORID]", s.getGroupBy().toString());
        assertEquals("(COUNT(*) > 1)", s.getHaving().toString());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "A = 1                         | (A = 1)",
        "A <> 'x' OR A != 'y'          | ((A <> 'x') OR (A <> 'y'))",
        "A < 1 AND A <= 2 AND A > -3.5 | (((A < 1) AND (A <= 2)) AND (A > -3.5))",
        "A >= {d '2024-01-31'}         | (A >= '2024-01-31')",
        "A LIKE 'V%' AND B NOT LIKE 'x'| ((A LIKE 'V%') AND NOT (B LIKE 'x'))",
        "A IN (1, 2) OR A NOT IN ('a') | ((A IN (1, 2)) OR (A NOT IN ('a')))",
        "A IS NULL AND B IS NOT NULL   | ((A IS NULL) AND (B IS NOT NULL))",
        "NOT (A = 1 OR B = TRUE) AND C = 'it''s' | (NOT ((A = 1) OR (B = TRUE)) AND (C = 'it''s'))",
        "A = 1 OR B = 2 AND C = 3      | ((A = 1) OR ((B = 2) AND (C = 3)))",
    })
    void whereConditions(String where, String expected) throws DataException
    {
        assertEquals(expected, select("SELECT * FROM T WHERE " + where).getWhere().toString());
    }

    @Test
    void literalTypesAndSubselects() throws DataException
    {
        ComparisonCriteria c = (ComparisonCriteria)SqlParser.parseExpression("D = TIMESTAMP '2024-01-31 10:00:00'");
        assertEquals(ValueType.DATETIME, c.getRight().getValue().getType());
        assertEquals(Types.TIMESTAMP, c.getRight().getValue().getTypeCode());
        assertEquals(Types.DATE, ((ComparisonCriteria)SqlParser.parseExpression("D = {d '2024-01-31'}")).getRight().getValue().getTypeCode());
        assertEquals("LEFT(NAME, 3)", SqlParser.parseExpression("left(NAME, 3)").toString());
        assertEquals(Types.BIGINT, ((ComparisonCriteria)SqlParser.parseExpression("N = 12345678901")).getRight().getValue().getTypeCode());

        SelectStatement s = select("SELECT * FROM APBILL b WHERE b.VENDORID IN (SELECT VENDORID FROM VENDOR WHERE b.STATE = 'x')"
            + " AND TOTAL > (SELECT AVG(TOTAL) FROM APBILL)");
        ComparisonCriteria in = (ComparisonCriteria)((AndOrExpression)s.getWhere()).getLeft();
        ChildNode sub = ((StatementKey)in.getRight()).getQuery();
        assertEquals("VENDOR", sub.getTableName());
        // a qualifier naming the outer table binds to it
        assertEquals("APBILL", ((ColumnExpression)((ComparisonCriteria)sub.getWhere()).getLeft()).getObjectName());
        NestedExpression nested = (NestedExpression)((AndOrExpression)s.getWhere()).getRight();
        assertEquals("APBILL", nested.getInner().getQuery().getTableName());
    }

    @Test
    void parametersAreBoundNotSpliced() throws DataException
    {
        ParsedQuery q = SqlParser.parse("SELECT * FROM VENDOR WHERE NAME = ? AND VENDORID IN (?, @id) LIMIT ?");
        List<ValueExpression> p = q.getParameters();
        assertEquals(4, p.size());
        assertEquals(1, p.get(0).getParameterKey());
        assertEquals("@id", p.get(2).getParameterKey());
        assertEquals(3, p.get(3).getParameterKey());
        assertEquals("((NAME = ?1) AND (VENDORID IN (?2, @id)))", q.getSource().getWhere().toString());
        p.get(0).setValue(new ResolvedValue(ValueType.STRING, "O'Brien"));
        p.get(3).setValue(new ResolvedValue(ValueType.NUMBER, 7));
        ComparisonCriteria name = (ComparisonCriteria)((AndOrExpression)q.getSource().getWhere()).getLeft();
        assertEquals("O'Brien", name.getRight().getValue().asString(null));
        assertEquals(7, ((SelectStatement)q.getSource()).getMaxRows());
    }

    @Test
    void changeStatements() throws DataException
    {
        ParsedQuery q = SqlParser.parse("INSERT INTO VENDOR (VENDORID, NAME) VALUES ('V1', 'One'), ('V2', ?);");
        assertEquals(StatementType.INSERT, q.getType());
        assertSame(q, q.getInsert());
        assertEquals("VENDOR", q.getInsert().getSource().getTableName());
        assertEquals("[VENDORID = 'V1', NAME = 'One']", q.getSource().getFields().toString());
        assertEquals("[VENDORID = 'V2', NAME = ?1]", q.getSource().getRows().get(1).toString());
        assertEquals("One", q.getSource().getFields().get(1).getValue().getResolved().asString(""));

        q = SqlParser.parse("UPDATE `VENDOR` SET NAME = 'New', ONHOLD = false WHERE RECORDNO = 5");
        assertNull(q.getInsert());
        assertEquals("[NAME = 'New', ONHOLD = FALSE]", q.getUpdate().getSource().getFields().toString());
        assertEquals("(RECORDNO = 5)", q.getSource().getCriteria().toString());

        q = SqlParser.parse("DELETE FROM \"VENDOR\" WHERE RECORDNO = 5");
        assertEquals("VENDOR", q.getDelete().getSource().getTableName());
        assertEquals("(RECORDNO = 5)", q.getSource().getWhere().toString());

        q = SqlParser.parse("GETDELETED FROM APBILL WHERE WHENMODIFIED > '2024-01-01' AND RECORDNO = 42 ORDER BY RECORDNO");
        assertEquals(StatementType.GETDELETED, q.getType());
        assertEquals(42, ((DeleteQuery)q.getSource()).getRecordNoExpression().getValue().asInt(-1));
        assertNull(((DeleteQuery)SqlParser.parse("GETDELETED FROM APBILL").getSource()).getRecordNoExpression());

        q = SqlParser.parse("EXEC GetTrialBalance @StartDate = '2024-01-01', @ShowZero = 1");
        assertEquals(StatementType.EXEC, q.getType());
        assertEquals("GetTrialBalance", q.getTable().getName());
        assertEquals("[StartDate = '2024-01-01', ShowZero = 1]", q.getSource().getFields().toString());
        q = SqlParser.parse("{call GetTrialBalance(?, 'x')}");
        assertEquals("[1 = ?1, 2 = 'x']", q.getSource().getFields().toString());
        assertEquals(0, SqlParser.parse("{call Refresh}").getSource().getFields().size());

        assertTrue(SqlParser.parse("  ;").isEmpty());
        assertEquals(StatementType.UNKNOWN, SqlParser.parse("").getType());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "SELECT NAME, FROM VENDOR            | a name expected but 'FROM' found at position 14",
        "SELECT NAME FROM VENDOR V W         | end of statement expected but 'W' found at position 27",
        "SELECT * FROM                       | a name expected but end of statement found at position 14",
        "SELECT * FROM T WHERE A = 1 AND     | at position 32",
        "SELECT * FROM T WHERE A ! 1         | Unexpected character '!' at position 25",
        "SELECT * FROM T WHERE A 1           | a comparison operator expected but '1' found at position 25",
        "SELECT * FROM T WHERE A NOT = 1     | LIKE or IN expected",
        "SELECT * FROM T WHERE A IN (1, 2    | ')' expected but end of statement found",
        "SELECT * FROM T WHERE A = 'x        | Unclosed ' starting at position 27",
        "SELECT * FROM T LIMIT 'x'           | a row count expected",
        "SELECT X.NAME FROM VENDOR           | The table [X] of column [NAME] is not in the statement.",
        "INSERT INTO T (A, B) VALUES (1)     | The VALUES list has 1 values for 2 columns at position 29",
        "INSERT INTO T VALUES (1)            | '(' expected but 'VALUES' found at position 15",
        "MERGE T                             | SELECT, INSERT, UPDATE, DELETE, GETDELETED or EXEC expected but 'MERGE' found at position 1",
    })
    void syntaxErrorsNameThePlace(String sql, String message)
    {
        DataException e = assertThrows(DataException.class, () -> SqlParser.parse(sql));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }
}
