package BriteTix;

/** A record handed to a RecordVisitor. */
public class IncomingRecord {
}
