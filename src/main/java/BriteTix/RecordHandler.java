package BriteTix;

/** A handler the engine runs for one request: initialize sends it and reads the answer, fetchNext takes each record. */
public interface RecordHandler {
    void initialize(QueryRequest query) throws ServiceException;

    void fetchNext(QueryRequest query) throws ServiceException;
}
