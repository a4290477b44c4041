package BriteTix;

/** The context a statement is evaluated in (as far as the rows need it: how text compares). */
public interface QueryContext {
    boolean isCaseInsensitive();
}
