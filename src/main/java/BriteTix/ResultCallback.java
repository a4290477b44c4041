package BriteTix;

/** Takes each row of a report's answer; checkStatus emits it with the context's finish() when it is a result. */
public interface ResultCallback extends RowCallback {
    void checkStatus(UpdateSink row) throws DataException;

    @Override
    default void handle(UpdateSink row) throws DataException {
        checkStatus(row);
    }
}
