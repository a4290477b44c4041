package BriteTix;

/** A string function, as the metadata access interface names it. */
public class StringFunctionInfo extends FunctionInfo {
    public StringFunctionInfo(String name, int sqlType) {
        super(name, sqlType);
    }
}
