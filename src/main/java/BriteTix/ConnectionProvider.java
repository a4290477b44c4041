package BriteTix;

/** Gives the processing context a REST job runs in. */
public interface ConnectionProvider {
    Connection getConnection();
}
