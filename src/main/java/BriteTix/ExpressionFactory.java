package BriteTix;

public interface ExpressionFactory {
    Expression convert(Criteria c) throws Exception;
}
