package BriteTix;

/** L_LAST_MONTH. */
class LastMonthLiteral extends RelativeDatePeriod {
    LastMonthLiteral(RequestContext context) {
        super(context, "LAST_MONTH", DatePart.MONTH, -1, 0, false);
    }
}
