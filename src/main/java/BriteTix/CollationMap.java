package BriteTix;

/** The collation of a storage area. */
public class CollationMap implements Collation {
    public CollationMap(StorageArea store) {
    }
}
