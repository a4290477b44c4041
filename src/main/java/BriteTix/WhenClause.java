package BriteTix;

/** WHEN condition (or value) THEN result. */
public class WhenClause {
    final Expression when;
    final Expression then;

    public WhenClause(Expression when, Expression then) {
        this.when = when;
        this.then = then;
    }
}
