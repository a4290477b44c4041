package BriteTix;

/**
 * Represents a function of multiple variables.
 */
interface ValueFunction {
    /**
     * Applies the function on the input values.
     */
    double apply(double[] x) throws Exception;
}
