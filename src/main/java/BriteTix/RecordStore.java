package BriteTix;

import java.util.Collection;

/** Where a {@link RecordBuffer} sends its records once set (a {@link DiskStore}). */
interface RecordStore {
    void add(DataRecord record) throws Exception;

    int size();

    Collection<DataRecord> records() throws Exception;

    /** Drops every record (a store on disk removes its file). */
    void clear();
}
