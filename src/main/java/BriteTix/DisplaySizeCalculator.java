package BriteTix;

import java.sql.Types;

/** How many characters a column's values take when shown. */
public class DisplaySizeCalculator {
    public int getDisplaySize(int sqlType, int precision, int scale, int length, boolean isForeignKey) {
        switch (sqlType) {
            case Types.BIT: case Types.BOOLEAN: return 5;
            case Types.TINYINT: return 4;
            case Types.SMALLINT: return 6;
            case Types.INTEGER: return 11;
            case Types.BIGINT: return 20;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 24;
            case Types.DECIMAL: case Types.NUMERIC: return precision + (scale > 0 ? 2 : 1);
            case Types.DATE: return 10;
            case Types.TIME: return 8;
            case Types.TIMESTAMP: return 23;
            default: return length > 0 ? length : isForeignKey ? 255 : 2000;
        }
    }
}
