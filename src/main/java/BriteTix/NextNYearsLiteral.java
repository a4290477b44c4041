package BriteTix;

/** L_NEXT_N_YEARS. */
class NextNYearsLiteral extends RelativeDatePeriod {
    NextNYearsLiteral(RequestContext context) {
        super(context, "NEXT_N_YEARS", DatePart.YEAR, 1, 2, true);
    }
}
