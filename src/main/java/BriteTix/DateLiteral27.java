package BriteTix;

/** L_NEXT_N_YEARS. */
class DateLiteral27 extends RelativeDatePeriod {
    DateLiteral27(RequestContext context) {
        super(context, "NEXT_N_YEARS", DatePart.YEAR, 1, 2, true);
    }
}
