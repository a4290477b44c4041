package BriteTix;

/**
 * Callbacks for the outcome of processing a record.
 */
public interface RecordVisitor {
    void handleResult(IncomingRecord incomeRecord, ResultSink pushSink, FilterField sorting, ColumnDef limit);

    /**
     * The boolean[] is an out-parameter through which the handler reports the error state.
     */
    void handleError(IncomingRecord incomeRecord, ResultSink pushSink, FilterField sorting, DataException dataToHandle, boolean[] error);
}
