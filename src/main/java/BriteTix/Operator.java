package BriteTix;

/**
 * Comparison operators of a condition, each with the text it is written as.
 */
public enum Operator
{
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
    IS("IS"), IS_NOT("IS NOT"), IN("IN"), NOT_IN("NOT IN"), LIKE("LIKE"),
    DISTINCT_FROM("IS DISTINCT FROM"), NOT_DISTINCT_FROM("IS NOT DISTINCT FROM"), FALSE("FALSE");

    private final String text;

    Operator(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
