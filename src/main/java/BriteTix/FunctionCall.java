package BriteTix;

/** One function of a gateway request: its control id, its XML body and the key of the record it concerns. */
public class FunctionCall {
    private final String controlId;
    private final String body;
    private final String key;

    public FunctionCall(String controlId, String body, String key) {
        this.controlId = controlId;
        this.body = body;
        this.key = key;
    }

    public String getControlId() {
        return controlId;
    }

    public String getBody() {
        return body;
    }

    public String getKey() {
        return key;
    }
}
