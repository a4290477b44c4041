package BriteTix;

final class OperandComparator {
    private OperandComparator() {
    }

    /** Whether two operands whose names and tables agree are the same: references must stand in the same query level. */
    static boolean areEquivalent(Operand a, Operand b, QueryContext ctx) {
        if (a instanceof Reference && b instanceof Reference) {
            return ((Reference) a).getLevel() == ((Reference) b).getLevel();
        }
        return true;
    }
}
