package BriteTix;

/** How type names are reported: with SupportNativeDataType, a column's native type name where it has one. */
public class TypeContext {
    final boolean nativeTypes;

    public TypeContext(boolean nativeTypes) {
        this.nativeTypes = nativeTypes;
    }
}
