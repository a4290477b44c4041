package BriteTix;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * A map of entity references sorted by table name and dimension id.
 * Unresolved entries always compare as smaller.
 */
class SortedEntityMap extends TreeMap<EntityRef, EntityRef> {

    /**
     * One shared comparator instance serves every map.
     */
    private static final EntityComparator COMPARATOR = new EntityComparator();

    /**
     * Constructor.
     */
    public SortedEntityMap() {
        super(COMPARATOR);
    }

    /**
     * Orders entity references by table name, then by dimension id.
     */
    public static class EntityComparator implements Comparator {

        /**
         * Compare two entities by their table and dimension.
         *
         * @param o1 entity 1
         * @param o2 entity 2
         * @return the comparison result; an unresolved entity is smaller than a resolved one, and two
         *         unresolved ones are ordered by identity, so each is kept
         */
        public int compareEntries(final EntityRef o1, final EntityRef o2) {
            if (o1.isUnresolved() || o2.isUnresolved()) {
                return o1.isUnresolved() ? (o2.isUnresolved()
                    ? Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2)) : -1) : 1;
            }
            // Orders by table name, then by dimension id.
            int result = Comparisons.compare(o1.getTableName(), o2.getTableName());
            if (result != 0) {
                return result;
            }
            return Comparisons.compare(o1.getDimension().getId(), o2.getDimension().getId());
        }

        @Override
        public int compare(final Object o, final Object o1) {
            return this.compareEntries((EntityRef)o, (EntityRef)o1);
        }
    }
}
