package BriteTix;

/** L_LAST_N_WEEKS. */
class LastNWeeksLiteral extends RelativeDatePeriod {
    LastNWeeksLiteral(RequestContext context) {
        super(context, "LAST_N_WEEKS", DatePart.WEEK, -1, 0, true);
    }
}
