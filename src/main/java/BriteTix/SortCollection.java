package BriteTix;

import java.util.ArrayList;

/**
 * An ordered list of tree items: select lists, function arguments, ORDER BY and GROUP BY lists.
 */
public class SortCollection<T> extends ArrayList<T>
{
    /** The first item, or null when there is none. */
    public T first()
    {
        return isEmpty() ? null : get(0);
    }
}
