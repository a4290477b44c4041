package BriteTix;

/** L_NEXT_N_DAYS. */
class DateLiteral17 extends RelativeDatePeriod {
    DateLiteral17(RequestContext context) {
        super(context, "NEXT_N_DAYS", DatePart.DAY, 1, 2, true);
    }
}
