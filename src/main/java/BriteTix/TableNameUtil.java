package BriteTix;

/** Names of the driver's own tables, which the service does not hold (sys_ tables, temporary #TEMP tables). */
public class TableNameUtil {
    public static boolean isInternal(String name) {
        return StringUtil.startsWith(name, "sys_", true) || StringUtil.endsWith(name, "#TEMP", true);
    }
}
