package BriteTix;

/** L_LAST_N_WEEKS. */
class DateLiteral18 extends RelativeDatePeriod {
    DateLiteral18(RequestContext context) {
        super(context, "LAST_N_WEEKS", DatePart.WEEK, -1, 0, true);
    }
}
