package BriteTix;

/** The kinds of {@link CriteriaNode}. */
enum NodeType {
    CombineCriteria
}
