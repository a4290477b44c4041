package BriteTix;

/** L_LAST_WEEK. */
class LastWeekLiteral extends RelativeDatePeriod {
    LastWeekLiteral(RequestContext context) {
        super(context, "LAST_WEEK", DatePart.WEEK, -1, 0, false);
    }
}
