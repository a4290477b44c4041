package BriteTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Splits the select list of a query into parts, each asked for on its own and named. */
abstract class QuerySplitter {
    protected final QueryConfig config;
    protected final QueryData data;
    protected final QueryState state;

    protected QuerySplitter(QueryConfig config, QueryData data, QueryState state) {
        this.config = config;
        this.data = data;
        this.state = state;
    }

    protected abstract void configure(BaseNode node);

    protected abstract void split(SelectQuery query, List<SortCollection<FilterField>> parts, List<String> names) throws Exception;

    /** The name of the part that starts at the select item of the index. */
    protected String partName(int index) {
        return "PART" + index;
    }

    /** The parts of the query's select list by name, in order, as the node configures the splitter. */
    Map<String, SortCollection<FilterField>> split(BaseNode node, SelectQuery query) throws Exception {
        configure(node);
        List<SortCollection<FilterField>> parts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        split(query, parts, names);
        Map<String, SortCollection<FilterField>> named = new LinkedHashMap<>();
        for (int i = 0; i < parts.size(); i++) {
            named.put(names.get(i), parts.get(i));
        }
        return named;
    }
}
