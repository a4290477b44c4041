package BriteTix;

/** INTERVAL amount unit. */
public class IntervalCriteria extends Criteria {
    private final Criteria amount;
    private final DatePart unit;

    public IntervalCriteria(Criteria amount, DatePart unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public Criteria getAmount() {
        return amount;
    }

    public DatePart getUnit() {
        return unit;
    }
}
