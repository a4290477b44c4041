package BriteTix;

/** The context of a REST job; see ConnectionProvider. */
public interface TableContext extends ConnectionProvider {
}
