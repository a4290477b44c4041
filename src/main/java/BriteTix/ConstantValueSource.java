package BriteTix;

/**
 * Implements a {@link ValueSource} whose
 * {@link #evaluate(EvaluationContext, DataNode)} returns a constant string.
 */
public final class ConstantValueSource extends ValueSource {

    private final String constantValue;

    /**
     * Creates a <code>ConstantValueSource</code> which returns the specified string as the value.
     *
     * @param constant
     *            Constant string to return.
     */
    public ConstantValueSource(final String constant) {
        // Returns this same string for every row and context.
        this.constantValue = constant;
    }

    @Override
    public Object evaluate(final EvaluationContext context, final DataNode key) throws Exception {
        return this.constantValue;
    }

    @Override
    public ValueType resolveType(final EvaluationContext context) throws Exception {
        // Does not report a type.
        return null;
    }

    @Override
    public boolean isConstant() throws Exception {
        // Always constant, whatever the context.
        return true;
    }
}
