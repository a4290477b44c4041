package BriteTix;

/** L_LAST_N_YEARS. */
class DateLiteral26 extends RelativeDatePeriod {
    DateLiteral26(RequestContext context) {
        super(context, "LAST_N_YEARS", DatePart.YEAR, -1, 0, true);
    }
}
