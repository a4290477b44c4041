package BriteTix;

/** L_NEXT_90_DAYS. */
class Next90DaysLiteral extends RelativeDatePeriod {
    Next90DaysLiteral(RequestContext context) {
        super(context, "NEXT_90_DAYS", DatePart.DAY, 1, 91, false);
    }
}
