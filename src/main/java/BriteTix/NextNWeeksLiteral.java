package BriteTix;

/** L_NEXT_N_WEEKS. */
class NextNWeeksLiteral extends RelativeDatePeriod {
    NextNWeeksLiteral(RequestContext context) {
        super(context, "NEXT_N_WEEKS", DatePart.WEEK, 1, 2, true);
    }
}
