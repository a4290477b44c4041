package BriteTix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The driver's start: takes jdbc:sageintacct:Name=Value;Name=Value;... URLs. Properties come from the URL and from
 * the Properties argument, matched without regard to case against the connection-property table.
 */
public class IntacctDriver implements java.sql.Driver {
    public static final String URL_PREFIX = "jdbc:sageintacct:";

    static {
        try {
            DriverManager.registerDriver(new IntacctDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Map<String, String> given = givenProperties(url, info);
        String[] table = table();
        for (int i = 0; i < table.length; i += ConnectionPropertyProvider.FIELDS_PER_PROPERTY) {
            if ("true".equals(table[i + 6]) && StringUtil.isEmpty(given.getOrDefault(table[i], table[i + 3])) && applies(table[i + 12], given, table)) {
                throw new SqlExceptionAdapter("The connection property '" + table[i] + "' is required.", "08001").toSqlException();
            }
        }
        return new JdbcConnection(this, new ConnectionSettings(given));
    }

    /** Whether a property's condition ("Schema=SageIntacct": the setting, or its default, among the values) holds. */
    private static boolean applies(String condition, Map<String, String> given, String[] table) {
        int eq = condition.indexOf('=');
        if (eq < 0 || !condition.startsWith("Schema=")) {
            return true;
        }
        String name = condition.substring(0, eq);
        String value = given.get(name);
        for (int i = 0; value == null && i < table.length; i += ConnectionPropertyProvider.FIELDS_PER_PROPERTY) {
            if (table[i].equalsIgnoreCase(name)) {
                value = table[i + 3];
            }
        }
        return java.util.Arrays.asList(condition.substring(eq + 1).split(",")).stream().anyMatch(value::equalsIgnoreCase);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        Map<String, String> given = givenProperties(acceptsURL(url) ? url : URL_PREFIX, info);
        String[] table = table();
        List<DriverPropertyInfo> result = new ArrayList<>();
        for (int i = 0; i < table.length; i += ConnectionPropertyProvider.FIELDS_PER_PROPERTY) {
            if (!"true".equals(table[i + 8])) {
                continue;
            }
            DriverPropertyInfo property = new DriverPropertyInfo(table[i], given.getOrDefault(table[i], table[i + 3]));
            property.description = table[i + 5];
            property.required = "true".equals(table[i + 6]);
            property.choices = table[i + 4].isEmpty() ? null : table[i + 4].split(",");
            result.add(property);
        }
        return result.toArray(new DriverPropertyInfo[0]);
    }

    /** The properties from the URL and then from info, each under its name in the property table where it has one. */
    static Map<String, String> givenProperties(String url, Properties info) {
        Map<String, String> names = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String[] table = table();
        for (int i = 0; i < table.length; i += ConnectionPropertyProvider.FIELDS_PER_PROPERTY) {
            names.put(table[i], table[i]);
        }
        Map<String, String> given = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : url.substring(URL_PREFIX.length()).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String name = pair.substring(0, eq).trim();
                given.put(names.getOrDefault(name, name), pair.substring(eq + 1).trim());
            }
        }
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                if (!StringUtil.isEmpty(info.getProperty(name))) {
                    given.put(names.getOrDefault(name, name), info.getProperty(name));
                }
            }
        }
        return given;
    }

    private static String[] table() {
        return SageIntacctConnectionProperties2.INSTANCE.getMetadata();
    }

    public DisplaySizeCalculator getDisplaySizeCalculator() {
        return new DisplaySizeCalculator();
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
