package BriteTix;

/** L_LAST_WEEK. */
class DateLiteral5 extends RelativeDatePeriod {
    DateLiteral5(RequestContext context) {
        super(context, "LAST_WEEK", DatePart.WEEK, -1, 0, false);
    }
}
