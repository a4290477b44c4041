package BriteTix;

public abstract class FunctionDefinition extends FunctionBase {
    protected FunctionDefinition(String name, int sqlType, boolean partial) {
        super(name, sqlType, partial);
    }
}
