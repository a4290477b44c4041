package BriteTix;

/** A SEQUENCE that starts with three INTEGER fields: prefix, length and type. */
class RecordCodec extends BaseRecord {
    IntegerField prefixCodec = new IntegerField();
    IntegerField lengthCodec = new IntegerField();
    IntegerField typeCodec = new IntegerField();

    public RecordCodec() {
        tag = 48;
    }

    /** The settings carry nothing the record reads. */
    public RecordCodec(CompressionSettings settings) {
        this();
    }
}
