package BriteTix;

/** L_LAST_N_DAYS. */
class LastNDaysLiteral extends RelativeDatePeriod {
    LastNDaysLiteral(RequestContext context) {
        super(context, "LAST_N_DAYS", DatePart.DAY, -1, 0, true);
    }
}
