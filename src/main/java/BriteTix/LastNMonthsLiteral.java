package BriteTix;

/** L_LAST_N_MONTHS. */
class LastNMonthsLiteral extends RelativeDatePeriod {
    LastNMonthsLiteral(RequestContext context) {
        super(context, "LAST_N_MONTHS", DatePart.MONTH, -1, 0, true);
    }
}
