package BriteTix;

/** The part of a statement an unsupported item is. */
public enum ItemKind {
    Criteria, OrderBy, SelectListItem
}
