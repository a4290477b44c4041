package BriteTix;

/** The tables the gateway answers only in legacy mode (readByQuery), whatever the UseLegacy setting says. */
public class LegacyTables {
    private static final String[] TABLES = { "GLAccountBalance", "AccountBalance", "trialbalance", "Company", "AccountBalanceByDimensions" };

    public static boolean contains(String tableName) {
        for (String table : TABLES) {
            if (StringUtil.equalsIgnoreCase(table, tableName)) {
                return true;
            }
        }
        return false;
    }
}
