package BriteTix;

/** Where an error comes from: the driver core, the service, metadata, the SQL text or a statement's use. */
public enum ErrorCategory {
    CORE, DATA_SOURCE, METADATA, SQL, STMT
}
