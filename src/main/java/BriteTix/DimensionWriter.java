package BriteTix;

/** The column listing of a table that has no dimension columns of its own: the service's field list. */
public class DimensionWriter extends ColumnListResult {
}
