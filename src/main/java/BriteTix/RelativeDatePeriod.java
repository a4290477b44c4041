package BriteTix;

/**
 * A period counted in whole units (days, weeks from Monday, months, quarters, years) from the start of the current
 * one: from "from" units to "to" units after it; a counted period (LAST_N_..., NEXT_N_...) multiplies its far end by N.
 */
class RelativeDatePeriod extends DateLiteral {
    private final String name;
    private final DatePart unit;
    private final int from;
    private final int to;
    private final boolean counted;

    protected RelativeDatePeriod(RequestContext context) {
        this(context, null, DatePart.MONTH, 0, 1, false);
    }

    protected RelativeDatePeriod(RequestContext context, String name, DatePart unit, int from, int to, boolean counted) {
        super(context);
        this.name = name;
        this.unit = unit;
        this.from = from;
        this.to = to;
        this.counted = counted;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ValueExpression getStart() {
        return value(counted && from < 0 ? from * count : from);
    }

    @Override
    public ValueExpression getEnd() {
        return value(counted && to > 1 ? 1 + (to - 1) * count : to);
    }

    /** Midnight at the start of the current unit, moved by a number of units. */
    private ValueExpression value(int units) {
        DateTime now = new DateTime();
        DateTime start = new DateTime(now.getYear(), now.getMonth(), 1, 0, 0, 0);
        switch (unit) {
            case DAY:
                start = new DateTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
                start.addDays(units);
                break;
            case WEEK:
                start = new DateTime(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
                start.addDays(1 - now.getDayOfWeek() + 7 * units);
                break;
            case QUARTER:
                start.addMonths(-((now.getMonth() - 1) % 3) + 3 * units);
                break;
            case YEAR:
                start = new DateTime(now.getYear() + units, 1, 1, 0, 0, 0);
                break;
            default:
                start.addMonths(units);
        }
        return new ValueExpression(ValueType.DATETIME, context.getSecondaryStore().toValue(start));
    }
}
