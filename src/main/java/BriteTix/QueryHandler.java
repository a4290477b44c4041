package BriteTix;

/** Takes each row read; complete emits it with the context's finish(). */
public interface QueryHandler extends RowCallback {
    void complete(UpdateSink row) throws DataException;

    @Override
    default void handle(UpdateSink row) throws DataException {
        complete(row);
    }
}
