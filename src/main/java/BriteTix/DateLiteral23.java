package BriteTix;

/** L_NEXT_90_DAYS. */
class DateLiteral23 extends RelativeDatePeriod {
    DateLiteral23(RequestContext context) {
        super(context, "NEXT_90_DAYS", DatePart.DAY, 1, 91, false);
    }
}
