package BriteTix;

/** L_NEXT_YEAR. */
class DateLiteral15 extends RelativeDatePeriod {
    DateLiteral15(RequestContext context) {
        super(context, "NEXT_YEAR", DatePart.YEAR, 1, 2, false);
    }
}
