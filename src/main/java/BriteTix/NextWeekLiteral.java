package BriteTix;

/** L_NEXT_WEEK. */
class NextWeekLiteral extends RelativeDatePeriod {
    NextWeekLiteral(RequestContext context) {
        super(context, "NEXT_WEEK", DatePart.WEEK, 1, 2, false);
    }
}
