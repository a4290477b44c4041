package BriteTix;

/** L_NEXT_N_MONTHS. */
class DateLiteral21 extends RelativeDatePeriod {
    DateLiteral21(RequestContext context) {
        super(context, "NEXT_N_MONTHS", DatePart.MONTH, 1, 2, true);
    }
}
