package BriteTix;

/** The record of a read being handed on: its elements (a nested node kept whole) by name. */
public class XmlResponse {
    private UpdateSink record;

    void setRecord(UpdateSink record) {
        this.record = record;
    }

    /** The text (or XML) of the record's element of that name, or null. */
    public String getElement(String name) {
        return record == null ? null : record.get(name);
    }
}
