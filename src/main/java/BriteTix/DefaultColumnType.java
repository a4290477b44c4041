package BriteTix;

/**
 * SageValue whose constructor presets a typed value flag and an indent level of 3.
 */
class DefaultColumnType extends SageValue {
    public DefaultColumnType() {
        setTypedValueFlag(23, 4, false);
        indentLevel = 3;
    }
}
