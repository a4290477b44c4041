package BriteTix;

/** The functions by name (FunctionNames) under the name the expression operators use. */
class ExpressionCatalog extends FunctionNames {}
