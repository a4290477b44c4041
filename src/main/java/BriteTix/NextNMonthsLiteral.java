package BriteTix;

/** L_NEXT_N_MONTHS. */
class NextNMonthsLiteral extends RelativeDatePeriod {
    NextNMonthsLiteral(RequestContext context) {
        super(context, "NEXT_N_MONTHS", DatePart.MONTH, 1, 2, true);
    }
}
