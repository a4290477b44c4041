package BriteTix;

/** How JsonWriter writes a value: quoted text, a bare number or boolean, or JSON text as it is (array, object). */
public final class JsonValueType {
    public static final int STRING = 0;
    public static final int NUMBER = 1;
    public static final int BOOLEAN = 2;
    public static final int ARRAY = 3;
    public static final int OBJECT = 4;

    private JsonValueType() {
    }
}
