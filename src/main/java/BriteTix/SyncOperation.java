package BriteTix;

/** Takes each row of a request as it is read (update), adds its columns and emits it with the context's finish(). */
public interface SyncOperation extends RowCallback {
    void update(UpdateSink sink) throws DataException;

    @Override
    default void handle(UpdateSink row) throws DataException {
        update(row);
    }
}
