package BriteTix;

/** L_NEXT_N_QUARTERS. */
class DateLiteral25 extends RelativeDatePeriod {
    DateLiteral25(RequestContext context) {
        super(context, "NEXT_N_QUARTERS", DatePart.QUARTER, 1, 2, true);
    }
}
