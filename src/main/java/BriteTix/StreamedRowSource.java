package BriteTix;

import java.util.Collection;

/** A row source read through another one. */
class StreamedRowSource implements RowSource {
    private final RowSource source;

    StreamedRowSource(RowSource source) {
        this.source = source;
    }

    @Override
    public void add(DataRecord record) throws Exception {
        source.add(record);
    }

    @Override
    public int size() {
        return source.size();
    }

    @Override
    public Collection<DataRecord> records() throws Exception {
        return source.records();
    }

    @Override
    public void clear() {
        source.clear();
    }
}
