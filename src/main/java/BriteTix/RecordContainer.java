package BriteTix;

import java.util.Collection;

/** Holds the records of a row set (see {@link RecordBuffer}). */
interface RecordContainer {
    void add(DataRecord record) throws Exception;

    int count();

    Collection<DataRecord> items() throws Exception;

    void clear();

    void reset();

    void addIfNotDelegating(DataRecord record);

    void addLimited(Collection<DataRecord> records, int limit) throws Exception;
}
