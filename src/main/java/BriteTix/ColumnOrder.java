package BriteTix;

import java.util.Comparator;
import java.util.Map;

/** Orders column names by their given positions (without regard to case); names without one come last. */
public class ColumnOrder implements Comparator<String> {
    private final Map<String, Integer> positions;

    public ColumnOrder(Map<String, Integer> positions) {
        this.positions = positions;
    }

    @Override
    public int compare(String a, String b) {
        return Integer.compare(position(a), position(b));
    }

    private int position(String name) {
        Integer position = positions.get(StringUtil.toLower(name));
        return position == null ? Integer.MAX_VALUE : position;
    }
}
