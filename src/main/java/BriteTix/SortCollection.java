package BriteTix;

import java.util.ArrayList;

/**
 * An ordered list of tree items: select lists, function arguments, ORDER BY and GROUP BY lists.
 */
public class SortCollection<T> extends ArrayList<T>
{
}
