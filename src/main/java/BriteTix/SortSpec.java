package BriteTix;

/**
 * An ORDER BY item; see {@link SortItem}.
 */
public interface SortSpec
{
}
