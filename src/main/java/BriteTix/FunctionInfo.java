package BriteTix;

/** An SQL function the driver evaluates: its name and the SQL type of its result. */
public class FunctionInfo {
    private final String name;
    private final int sqlType;

    public FunctionInfo(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }
}
