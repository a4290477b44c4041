package BriteTix;

/**
 * A reference to an entity: the table it lives in and the dimension it stands for; it is unresolved until its
 * dimension is known.
 */
class EntityRef {
    private final String tableName;
    private final Dimension dimension;

    EntityRef(String tableName, Dimension dimension) {
        this.tableName = tableName;
        this.dimension = dimension;
    }

    public String getTableName() {
        return tableName;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public boolean isUnresolved() {
        return dimension == null;
    }

    /** A dimension, known by its id. */
    static class Dimension {
        private final String id;

        Dimension(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
