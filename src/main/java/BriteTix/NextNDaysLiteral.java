package BriteTix;

/** L_NEXT_N_DAYS. */
class NextNDaysLiteral extends RelativeDatePeriod {
    NextNDaysLiteral(RequestContext context) {
        super(context, "NEXT_N_DAYS", DatePart.DAY, 1, 2, true);
    }
}
