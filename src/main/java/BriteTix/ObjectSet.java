package BriteTix;

import java.util.HashSet;

/**
 * A hash set of SetEntry values, with duplicates kept once.
 */
class ObjectSet extends HashSet<SetEntry>
{

}
