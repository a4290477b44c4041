package BriteTix;

/** The ExpressionConverter under the name the expression operators use; it gives each operator its evaluation slot. */
class ExpressionCompiler extends ExpressionConverter {
    private int slotCount;

    /** The next free slot of the evaluation context, one for each operator compiled. */
    int nextSlot() {
        return slotCount++;
    }
}
