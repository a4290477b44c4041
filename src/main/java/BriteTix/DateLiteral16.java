package BriteTix;

/** L_LAST_N_DAYS. */
class DateLiteral16 extends RelativeDatePeriod {
    DateLiteral16(RequestContext context) {
        super(context, "LAST_N_DAYS", DatePart.DAY, -1, 0, true);
    }
}
