package BriteTix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import stubs.IntacctStandIn;

/** The stand-in server for the driver's tests: started once on a free port, with connections to it. */
final class StandIn {
    private static IntacctStandIn server;

    private StandIn() {
    }

    static synchronized String url(String extra) throws Exception {
        if (server == null) {
            server = IntacctStandIn.start(0);
        }
        return "jdbc:sageintacct:URL=" + server.getUrl() + ";CompanyID=DEMO-CO;SenderID=demo_sender;SenderPassword=sender-pass-1"
            + (extra.isEmpty() ? "" : ";" + extra);
    }

    /** The running stand-in (started by url()). */
    static synchronized IntacctStandIn server() throws Exception {
        url("");
        return server;
    }

    static Connection connect(String extra) throws Exception {
        return DriverManager.getConnection(url(extra), "demo_user", "demo-pass-1");
    }

    /** The values of one column of every row, in order. */
    static List<String> column(ResultSet rs, int column) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(column));
        }
        return values;
    }

    static List<String> query(String extra, String sql) throws Exception {
        try (Connection c = connect(extra); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return column(rs, 1);
        }
    }

    /** Each row of a query's result as its columns' values (all columns when none are named) joined by the separator. */
    static List<String> rows(String extra, String sql, String separator, String... columns) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = connect(extra); ResultSet rs = c.createStatement().executeQuery(sql)) {
            int count = columns.length > 0 ? columns.length : rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    row.append(i > 0 ? separator : "").append(columns.length > 0 ? rs.getString(columns[i]) : rs.getString(i + 1));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
