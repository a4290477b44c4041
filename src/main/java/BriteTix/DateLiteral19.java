package BriteTix;

/** L_NEXT_N_WEEKS. */
class DateLiteral19 extends RelativeDatePeriod {
    DateLiteral19(RequestContext context) {
        super(context, "NEXT_N_WEEKS", DatePart.WEEK, 1, 2, true);
    }
}
