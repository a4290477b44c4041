/*
 * Column value type that sets a fixed typed-value flag and indent level.
 */
package BriteTix;

class NumericColumn extends SageValue
{
    public NumericColumn() {
        setTypedValueFlag(10, 4, false);
        indentLevel = 3;
    }
}
