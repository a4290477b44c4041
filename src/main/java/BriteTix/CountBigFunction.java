package BriteTix;

/**
 * The COUNT_BIG function.
 */
class CountBigFunction extends FunctionBase {

  /**
   * Partial marks this instance for a partial aggregate stage.
   */
  public CountBigFunction(boolean isPartial) {
    // -5 is the JDBC BIGINT type code
    super("COUNT_BIG", -5, isPartial);
  }

  /**
   * Makes a call to this function with the passed in parameters.
   * It always returns 1.
   */
  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception {

    // Each call yields 1 regardless of its arguments, so counting comes from summing these.
    return 1;
  } 
}
