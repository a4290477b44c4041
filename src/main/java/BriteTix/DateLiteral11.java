package BriteTix;

/** L_LAST_QUARTER. */
class DateLiteral11 extends RelativeDatePeriod {
    DateLiteral11(RequestContext context) {
        super(context, "LAST_QUARTER", DatePart.QUARTER, -1, 0, false);
    }
}
