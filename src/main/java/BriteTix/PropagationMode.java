package BriteTix;

/** How far a bound found in a condition is carried by the planner; a range merged from two bounds carries its value. */
enum PropagationMode {
    ValuePropagation
}
