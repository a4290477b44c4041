package BriteTix;

import java.util.regex.Pattern;

/** Picks tables (and their columns) by name: "table=column" patterns in which * stands for any text. */
public class NameFilter {
    private final Pattern table;

    private NameFilter(Pattern table) {
        this.table = table;
    }

    public static NameFilter parse(String filter) {
        String tablePart = filter.contains("=") ? filter.substring(0, filter.indexOf('=')) : filter;
        return new NameFilter(Pattern.compile(("\\Q" + tablePart + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE));
    }

    public boolean acceptsTable(String name) {
        return name != null && table.matcher(name).matches();
    }
}
