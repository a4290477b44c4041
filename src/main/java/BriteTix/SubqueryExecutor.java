package BriteTix;

import java.util.ArrayList;
import java.util.List;

/** Runs a statement of a connection for the engine (a sub-select) and gives its rows as a cursor. */
public class SubqueryExecutor {
    private final ConnectionSettings settings;

    SubqueryExecutor(ConnectionSettings settings) {
        this.settings = settings;
    }

    /** The rows of the request's statement (the parameters and mode the engine passes are not needed here). */
    public ResultCursor execute(QueryRequest request, Object parameters, int mode) throws DataException {
        StatementResult result = StatementRunner.runSubquery(settings, request.getModel());
        String[] names = new String[result.columns.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = result.columns[i].getName();
        }
        List<String[]> rows = new ArrayList<>();
        for (Row row : result.rows) {
            String[] values = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            rows.add(values);
        }
        return new ResultCursor(new ResultCursor.Table(names, rows));
    }
}
