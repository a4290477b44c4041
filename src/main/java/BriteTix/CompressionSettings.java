package BriteTix;

/** Settings handed to a RecordCodec; no member of them is read. */
class CompressionSettings {
}
