package BriteTix;

/** Where a DocumentWriter writes its document. */
public interface WireOutput {
}
