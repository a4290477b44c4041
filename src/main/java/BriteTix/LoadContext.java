package BriteTix;

/** The context of a REST job; see ConnectionProvider. */
public interface LoadContext extends ConnectionProvider {
}
