// Stand-in for the Intacct service, used by the tests and by manual runs; not part of the driver.
package stubs;

/**
 * An error the stand-in answers in the gateway's shape: errormessage/error with errorno,
 * description, description2 and correction.
 */
public class GatewayError extends Exception {
    final String errorNo;
    final String description2;
    final String correction;

    public GatewayError(String errorNo, String description, String description2, String correction) {
        super(description);
        this.errorNo = errorNo;
        this.description2 = description2;
        this.correction = correction;
    }

    /** A function error whose detail text is the description itself. */
    public static GatewayError of(String errorNo, String description) {
        return new GatewayError(errorNo, description, description, "");
    }
}
