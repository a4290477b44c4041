package BriteTix;

/**
 * Result codes of ChainValidator and their messages.
 */
final class ValidationErrors
{
    public static final int NO_TRUSTED_ROOT = 1;
    public static final int INVALID_SIGNATURE = 2;
    public static final int EXPIRED = 3;
    public static final int NOT_YET_VALID = 4;
    public static final int REVOKED = 5;
    public static final int REVOCATION_UNKNOWN = 6;
    public static final int NOT_CA = 7;
    public static final int PATH_TOO_LONG = 8;
    public static final int INVALID_KEY_USAGE = 9;
    public static final int INVALID_CHAIN = 10;
    
    private ValidationErrors() {
    }
    
    public static String getErrorMessage(final int code) {
        switch (code) {
            case 0: return "";
            case NO_TRUSTED_ROOT: return "the chain does not lead to a trusted root certificate";
            case INVALID_SIGNATURE: return "a certificate signature is invalid";
            case EXPIRED: return "a certificate has expired";
            case NOT_YET_VALID: return "a certificate is not yet valid";
            case REVOKED: return "a certificate has been revoked";
            case REVOCATION_UNKNOWN: return "the revocation status of a certificate could not be determined";
            case NOT_CA: return "an issuing certificate is not a CA certificate";
            case PATH_TOO_LONG: return "the chain is longer than a CA certificate allows";
            case INVALID_KEY_USAGE: return "a certificate's key usage does not allow its use in the chain";
            default: return "the certificate chain is invalid";
        }
    }
}
