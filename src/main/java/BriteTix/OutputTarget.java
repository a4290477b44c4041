package BriteTix;

/** The output a DocumentWriter fills. */
public interface OutputTarget {
}
