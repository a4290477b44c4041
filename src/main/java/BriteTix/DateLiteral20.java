package BriteTix;

/** L_LAST_N_MONTHS. */
class DateLiteral20 extends RelativeDatePeriod {
    DateLiteral20(RequestContext context) {
        super(context, "LAST_N_MONTHS", DatePart.MONTH, -1, 0, true);
    }
}
