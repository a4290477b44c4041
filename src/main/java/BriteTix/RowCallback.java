package BriteTix;

/**
 * What a handler's rows are handed to in a call with a callback (Connection.execute/submit/runQuery/executeQuery
 * with three arguments). Each callback interface of the request classes (CompletionListener.onComplete,
 * ResultCallback.checkStatus, ...) extends it and reaches its own method through handle; the callback adds
 * columns to the row and emits it with the context's finish().
 */
public interface RowCallback {
    void handle(UpdateSink row) throws DataException;
}
