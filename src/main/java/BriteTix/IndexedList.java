package BriteTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A list of named catalog items that can be read by index or name, filtered on a value of theirs and sorted.
 * Subclasses say how an item is named, what its values are and how two items compare.
 */
public abstract class IndexedList implements Comparator<Object> {
    /** Filter criteria: the value equals the given one (without regard to case). */
    public static final int EQUALS = 1;
    /** Filter criteria: the value matches an SQL LIKE pattern ("%" any text, "_" one character). */
    public static final int LIKE = 2;

    protected final List<Object> items;

    protected IndexedList(Object[] items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public int count() {
        return items.size();
    }

    public Object getItem(int ndx) throws DataException {
        if (ndx < 0 || ndx >= items.size()) {
            throwInvalidIndex(ndx);
        }
        return items.get(ndx);
    }

    public Object getItemByName(String name) throws DataException {
        for (Object item : items) {
            if (StringUtil.equalsIgnoreCase(getTableName(item), name)) {
                return item;
            }
        }
        throwInvalidName(name);
        return null;
    }

    /** Keeps the items whose value (named by tagName) meets the criteria. */
    public void filter(int criteria, String value, String tagName) {
        items.removeIf(item -> !isFilterMatch(item, criteria, value, tagName));
    }

    public void sort() {
        items.sort(this);
    }

    public abstract String getTableValue(int ndx, String tagName) throws DataException;

    public abstract String getTableValueByName(String tableName, String tagName) throws DataException;

    protected boolean isFilterMatch(Object obj, int criteria, String value, String tagName) {
        String actual = getColumnValue(obj, tagName);
        if (value == null) {
            return true;
        }
        if (actual == null) {
            return false;
        }
        if (criteria == LIKE) {
            return isLike(actual, value);
        }
        return actual.equalsIgnoreCase(value);
    }

    /** Compares two values without regard to case; null sorts first. */
    protected int compareValues(String value, String other) {
        if (value == null) {
            return other == null ? 0 : -1;
        }
        return other == null ? 1 : value.compareToIgnoreCase(other);
    }

    /** Whether the value matches the SQL LIKE pattern, without regard to case. */
    static boolean isLike(String value, String like) {
        return likePattern(like).matcher(value).matches();
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    protected abstract String getColumnValue(Object obj, String columnName);

    protected abstract String getTableName(Object obj);

    protected abstract void throwInvalidIndex(int ndx) throws DataException;

    protected abstract void throwInvalidName(String name) throws DataException;
}
