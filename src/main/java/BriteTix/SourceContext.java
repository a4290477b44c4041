package BriteTix;

/** What a row source is opened with. */
public interface SourceContext {
}
