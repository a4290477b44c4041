package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class JdbcResultSetTest {
    private static final ColumnDef[] COLUMNS = {
        new ColumnDef("RECORDNO", Types.INTEGER, 0),
        new ColumnDef("BIGNO", Types.BIGINT, 0),
        new ColumnDef("TOTALDUE", Types.DECIMAL, 0),
        new ColumnDef("RATE", Types.DOUBLE, 0),
        new ColumnDef("ONHOLD", Types.BOOLEAN, 0),
        new ColumnDef("WHENDUE", Types.DATE, 0),
        new ColumnDef("WHENMODIFIED", Types.TIMESTAMP, 0),
        new ColumnDef("NAME", Types.VARCHAR, 0),
    };

    private final JdbcConnection connection = new JdbcConnection(new IntacctDriver(),
        new ConnectionSettings(Map.of("CompanyID", "c", "User", "u", "Password", "p")));

    private static Row row(String... values) {
        Row row = new Row();
        for (int i = 0; i < values.length; i++) {
            row.set(COLUMNS[i].getName(), values[i]);
        }
        return row;
    }

    private ResultSet resultSet(int maxRows, Row... rows) throws SQLException {
        JdbcStatement statement = (JdbcStatement) connection.createStatement();
        statement.setMaxRows(maxRows);
        return new JdbcResultSet(connection, statement, new StatementResult(COLUMNS, List.of(rows), -1), statement.getMaxRows());
    }

    @Test
    void textIsConvertedToTheTypeAskedForAndToTheColumnsType() throws SQLException {
        ResultSet rs = resultSet(0, row("42", "9000000000", "12.50", "0.25", "true", "01/15/2024", "2024-01-15T10:20:30", "Acme"));
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        assertEquals("42", rs.getString(1));
        assertEquals(9000000000L, rs.getLong(2));
        assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(3));
        assertEquals(12, rs.getInt(3));
        assertEquals(0.25, rs.getDouble(4));
        assertTrue(rs.getBoolean(5));
        assertEquals(Date.valueOf("2024-01-15"), rs.getDate(6));
        assertEquals(Timestamp.valueOf("2024-01-15 10:20:30"), rs.getTimestamp(7));
        assertEquals(Date.valueOf("2024-01-15"), rs.getDate(7));
        assertEquals(Timestamp.valueOf("2024-01-15 00:00:00"), rs.getTimestamp(6));
        assertFalse(rs.wasNull());

        Object[] expected = {42, 9000000000L, new BigDecimal("12.50"), 0.25, true, Date.valueOf("2024-01-15"),
            Timestamp.valueOf("2024-01-15 10:20:30"), "Acme"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], rs.getObject(i + 1), COLUMNS[i].getName());
        }
        assertEquals("NAME", rs.getMetaData().getColumnName(8));
        assertFalse(rs.next());
    }

    @Test
    void missingAndBlankValuesReadAsNullAndSetWasNull() throws SQLException {
        ResultSet rs = resultSet(0, row(null, " ", "", null, null, "", null, null));
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
        assertTrue(rs.wasNull());
        assertEquals(0L, rs.getLong(2));
        assertTrue(rs.wasNull());
        assertNull(rs.getBigDecimal(3));
        assertFalse(rs.getBoolean(5));
        assertTrue(rs.wasNull());
        assertNull(rs.getDate(6));
        for (int i = 1; i <= COLUMNS.length; i++) {
            assertNull(rs.getObject(i), COLUMNS[i - 1].getName());
            assertTrue(rs.wasNull());
        }
        assertEquals("", rs.getString(3));
        assertFalse(rs.wasNull());
    }

    @Test
    void textThatIsNotTheTypeAskedForIsRefused() throws SQLException {
        ResultSet rs = resultSet(0, row("x1", "3000000000", "12.5", "0.25", "maybe", "15.01.2024", "soon", "Acme"));
        assertTrue(rs.next());
        assertEquals("22018", assertThrows(SQLException.class, () -> rs.getInt(1)).getSQLState());
        assertEquals("22003", assertThrows(SQLException.class, () -> rs.getInt(2)).getSQLState());
        assertEquals("22018", assertThrows(SQLException.class, () -> rs.getBoolean(5)).getSQLState());
        assertEquals("22018", assertThrows(SQLException.class, () -> rs.getDate(6)).getSQLState());
        assertEquals("22018", assertThrows(SQLException.class, () -> rs.getObject(7)).getSQLState());
        assertThrows(SQLException.class, () -> rs.getString(9));
    }

    @Test
    void labelsAreFoundWithoutRegardToCase() throws SQLException {
        ResultSet rs = resultSet(0, row("7", null, "1.5", null, "false", null, null, "Bolt"));
        assertTrue(rs.next());
        assertEquals(8, rs.findColumn("name"));
        assertEquals("Bolt", rs.getString("Name"));
        assertEquals(7, rs.getInt("recordNo"));
        assertEquals(new BigDecimal("1.5"), rs.getObject("totaldue"));
        assertEquals("42S22", assertThrows(SQLException.class, () -> rs.getString("VENDORID")).getSQLState());
    }

    @Test
    void rowsPastMaxRowsAreDropped() throws SQLException {
        Row[] rows = {row("1"), row("2"), row("3")};
        ResultSet rs = resultSet(2, rows);
        List<Integer> read = new ArrayList<>();
        while (rs.next()) {
            read.add(rs.getInt("RECORDNO"));
        }
        assertEquals(List.of(1, 2), read);
        assertFalse(rs.next());
        assertThrows(SQLException.class, () -> rs.getInt(1));

        ResultSet all = resultSet(0, rows);
        int count = 0;
        while (all.next()) {
            count++;
        }
        assertEquals(3, count);
    }
}
