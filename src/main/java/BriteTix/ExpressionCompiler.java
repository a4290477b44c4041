package BriteTix;

/** The ExpressionConverter under the name the expression operators use. */
class ExpressionCompiler extends ExpressionConverter {}
