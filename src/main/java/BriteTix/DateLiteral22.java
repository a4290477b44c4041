package BriteTix;

/** L_LAST_90_DAYS. */
class DateLiteral22 extends RelativeDatePeriod {
    DateLiteral22(RequestContext context) {
        super(context, "LAST_90_DAYS", DatePart.DAY, -90, 0, false);
    }
}
