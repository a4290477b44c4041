package BriteTix;

/**
 * A connection-property table: one flat array, 19 strings a property (0 name, 1 display name, 2 type, 3 default,
 * 4 choices, 5 description, 6 required, 7 category, 8 visible, 9 PASSWORD/SENSITIVE, ..., 15 name again).
 * Each table answers under its own getter name; the others stay null.
 */
interface ConnectionPropertyProvider {
    int FIELDS_PER_PROPERTY = 19;

    default String[] getProperties() { return null; }

    default String[] getPropertyMetadata() { return null; }

    default String[] getPropertyData() { return null; }

    default String[] getPropertyInfo() { return null; }

    default String[] getDefinitions() { return null; }

    default String[] getMetadata() { return null; }
}
