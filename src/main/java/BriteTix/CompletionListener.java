package BriteTix;

/** Takes each row read; onComplete adds what it needs and emits it with the context's finish(). */
public interface CompletionListener extends RowCallback {
    void onComplete(UpdateSink row) throws DataException;

    @Override
    default void handle(UpdateSink row) throws DataException {
        onComplete(row);
    }
}
