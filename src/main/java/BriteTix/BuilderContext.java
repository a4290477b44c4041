package BriteTix;

/** What a {@link ResultBuilder} plans with: the connection's settings ({@link ConnectionSettings}). */
public interface BuilderContext {
}
