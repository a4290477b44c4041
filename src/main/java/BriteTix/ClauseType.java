package BriteTix;

/** The kinds of statement parts the driver may have to do itself; the keys of a support result's partial items. */
public enum ClauseType {
    Union, SubSelect, Join, Where, Grouping, Having, OrderBy, Limit, Offset
}
