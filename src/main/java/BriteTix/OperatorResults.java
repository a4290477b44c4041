package BriteTix;

/** Shared operator results. */
final class OperatorResults {
    /** No value: the operator has put its value in its slot. */
    static final OperatorResult EMPTY = new OperatorResult() {};

    private OperatorResults() {
    }
}
