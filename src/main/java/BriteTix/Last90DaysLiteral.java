package BriteTix;

/** L_LAST_90_DAYS. */
class Last90DaysLiteral extends RelativeDatePeriod {
    Last90DaysLiteral(RequestContext context) {
        super(context, "LAST_90_DAYS", DatePart.DAY, -90, 0, false);
    }
}
