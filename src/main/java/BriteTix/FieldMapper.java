package BriteTix;

/** Puts a function body into the gateway's request envelope for the report requests. */
public class FieldMapper {
    private final RequestFormatter formatter;

    public FieldMapper(ConnectionSettings settings) {
        formatter = new RequestFormatter(settings);
    }

    public String map(UpdateSink data, String body) throws DataException {
        return formatter.format(data, body);
    }
}
