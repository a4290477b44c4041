package BriteTix;

/** L_NEXT_WEEK. */
class DateLiteral6 extends RelativeDatePeriod {
    DateLiteral6(RequestContext context) {
        super(context, "NEXT_WEEK", DatePart.WEEK, 1, 2, false);
    }
}
