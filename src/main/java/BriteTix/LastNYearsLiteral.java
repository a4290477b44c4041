package BriteTix;

/** L_LAST_N_YEARS. */
class LastNYearsLiteral extends RelativeDatePeriod {
    LastNYearsLiteral(RequestContext context) {
        super(context, "LAST_N_YEARS", DatePart.YEAR, -1, 0, true);
    }
}
