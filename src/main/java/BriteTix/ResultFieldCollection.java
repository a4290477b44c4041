package BriteTix;

/**
 * The select list of a statement.
 */
public class ResultFieldCollection extends SortCollection<FilterField>
{
}
