package BriteTix;

/** The plan of a query, as the operand its expressions belong to. */
interface QueryPlan extends Operand {
}
