package BriteTix;

/** The rows a bulk write works on: the temporary table (of the connection's TempStore) that holds their keys. */
public class BulkData {
    private final String select;

    public BulkData(String select) {
        this.select = select;
    }

    public String getSelect() {
        return select;
    }
}
