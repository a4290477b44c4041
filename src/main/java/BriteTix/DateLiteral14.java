package BriteTix;

/** L_LAST_YEAR. */
class DateLiteral14 extends RelativeDatePeriod {
    DateLiteral14(RequestContext context) {
        super(context, "LAST_YEAR", DatePart.YEAR, -1, 0, false);
    }
}
