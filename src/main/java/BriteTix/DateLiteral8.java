package BriteTix;

/** L_LAST_MONTH. */
class DateLiteral8 extends RelativeDatePeriod {
    DateLiteral8(RequestContext context) {
        super(context, "LAST_MONTH", DatePart.MONTH, -1, 0, false);
    }
}
