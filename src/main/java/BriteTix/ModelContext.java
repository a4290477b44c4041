package BriteTix;

/** The context a {@link CriteriaNode} matches names in (with or without case). */
interface ModelContext extends QueryContext {
}
