package BriteTix;

public interface FunctionContext {
    boolean isCaseSensitive();
}
