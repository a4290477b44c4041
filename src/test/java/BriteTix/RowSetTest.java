package BriteTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RowSetBuffer: a statement's rows held in memory or in a temporary file (QueryRowSetProvider, RecordBuffer). */
class RowSetTest {
    private static final String[] STATEMENTS = {
        "SELECT NAME, CREDITLIMIT, CITY FROM VENDOR ORDER BY CITY DESC, NAME",
        "SELECT v.NAME, c.NAME FROM VENDOR v JOIN CUSTOMER c ON v.CITY = c.CITY ORDER BY 1, 2",
        "SELECT STATUS AS S, COUNT(*) AS N FROM VENDOR GROUP BY S ORDER BY S",
    };

    private static List<List<String>> rows(String extra, String sql) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (Connection c = StandIn.connect(extra); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    void diskBufferGivesTheRowsOfMemoryThroughATemporaryFileItRemoves(@TempDir Path folder) throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        try (WatchService watch = FileSystems.getDefault().newWatchService()) {
            folder.register(watch, StandardWatchEventKinds.ENTRY_CREATE);
            System.setProperty("java.io.tmpdir", folder.toString());
            for (String sql : STATEMENTS) {
                List<List<String>> memory = rows("RowSetBuffer=Memory;Pagesize=2", sql);
                assertTrue(memory.size() > 1, sql);
                assertEquals(memory, rows("RowSetBuffer=Disk;Pagesize=2", sql), sql);
            }
            WatchKey key = watch.poll(5, TimeUnit.SECONDS);
            List<String> made = new ArrayList<>();
            for (WatchEvent<?> event : key.pollEvents()) {
                made.add(event.context().toString());
            }
            assertTrue(!made.isEmpty() && made.get(0).startsWith("rowset"), made.toString());
            try (var left = Files.list(folder)) {
                assertEquals(0, left.count());
            }
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    private static QueryContext context(String... properties) throws DataException {
        Map<String, String> given = new java.util.HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            given.put(properties[i], properties[i + 1]);
        }
        ConnectionSettings settings = new ConnectionSettings(given);
        ParsedQuery query = SqlParser.parse("SELECT NAME FROM VENDOR");
        return new QueryRowSetProvider(new QueryConfig(LocalRequestContext.create(settings), query, new ParameterList(), null, null),
            0, new QueryState(settings, new FieldMap()));
    }

    @Test
    void diskRowsComeBackInOrderEncryptedAndTheFileGoes(@TempDir Path folder) throws Exception {
        assertNull(context().createDiskBuffer());
        assertNull(context("RowSetBuffer", "Memory").createDiskBuffer());
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", folder.toString());
        try {
            RecordBuffer buffer = context("RowSetBuffer", "disk").createDiskBuffer();
            List<Row> added = new ArrayList<>();
            for (int i = 0; i < 1200; i++) {
                Row row = new Row();
                row.set("ID", Integer.toString(i));
                row.set("NAME", i % 3 == 0 ? null : "Fjörd vendor " + i);
                added.add(row);
                buffer.add(row);
            }
            assertEquals(1200, buffer.count());
            File[] files = folder.toFile().listFiles();
            assertEquals(1, files.length);
            String stored = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
            assertFalse(stored.contains("vendor"));
            List<Map<String, String>> back = new ArrayList<>();
            for (DataRecord record : buffer.items()) {
                back.add(record.getFields());
            }
            assertEquals(1200, back.size());
            for (int i = 0; i < 1200; i++) {
                assertEquals(added.get(i).getFields(), back.get(i));
            }
            buffer.reset();
            assertArrayEquals(new File[0], folder.toFile().listFiles());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    @Test
    void caseRulesFollowQueryEngineMode() throws Exception {
        assertTrue(context().isCaseInsensitive());
        assertFalse(context("QueryEngineMode", "CaseSensitive").isCaseInsensitive());
    }
}
