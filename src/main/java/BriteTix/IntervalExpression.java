package BriteTix;

import java.time.Duration;
import java.time.Period;

/** An interval's value: a java.time Period for years, quarters, months, weeks and days, a Duration for time units. */
public class IntervalExpression implements Expression {
    private final Expression amount;
    private final DatePart unit;

    public IntervalExpression(IntervalCriteria interval) throws Exception {
        this.amount = ExpressionConverter.instance.convert(interval.getAmount());
        this.unit = interval.getUnit();
    }

    @Override
    public Object evaluate(RowContext ctx) throws Exception {
        Object v = amount.evaluate(ctx);
        if (v == null) {
            return null;
        }
        int n = ValueConverter.asInt(v, 0);
        switch (unit) {
            case YEAR: return Period.ofYears(n);
            case QUARTER: return Period.ofMonths(3 * n);
            case MONTH: return Period.ofMonths(n);
            case WEEK: return Period.ofWeeks(n);
            case DAY: return Period.ofDays(n);
            case HOUR: return Duration.ofHours(n);
            case MINUTE: return Duration.ofMinutes(n);
            case SECOND: return Duration.ofSeconds(n);
            case MILLISECOND: return Duration.ofMillis(n);
            default: throw ErrorFactory.create(ErrorCategory.SQL, "The interval unit {0} is not supported.", unit);
        }
    }
}
