package BriteTix;

class ClearFilter extends BaseRecord {
    public ClearFilter() {
        recordType = 2;
    }

    @Override
    public void writeTo(ByteWriter writer) throws CodecException {
        writer.writeRecord(recordId, recordType);
    }
}
