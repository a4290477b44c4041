package BriteTix;

/**
 * An operator of the expression engine: the function call (parentGroup) it stands for, under its name, with the
 * evaluation slot its value is kept in.
 */
abstract class ExpressionOperator {
    protected final FilterGroup parentGroup;
    protected final ExpressionItem item;
    protected final String name;
    protected final ExpressionCatalog catalog;
    protected final ExpressionCompiler compiler;
    private final int slotIndex;

    protected ExpressionOperator(FilterGroup parentGroup, ExpressionItem item, String name, ExpressionCatalog catalog, ExpressionCompiler compiler) {
        this.parentGroup = parentGroup;
        this.item = item;
        this.name = name;
        this.catalog = catalog;
        this.compiler = compiler;
        this.slotIndex = compiler.nextSlot();
    }

    /** The index of the evaluation context's slot this operator keeps its value in. */
    protected int getSlotIndex() {
        return slotIndex;
    }

    protected abstract OperatorResult createRowNumberResult(EvaluationContext evalContext, FloatingRow floatingRow) throws Exception;

    protected abstract OperatorResult computeRowNumber(EvaluationContext evalContext, FloatingRow floatingRow) throws Exception;
}
