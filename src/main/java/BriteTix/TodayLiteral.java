package BriteTix;

/** L_TODAY. */
class TodayLiteral extends RelativeDatePeriod {
    TodayLiteral(RequestContext context) {
        super(context, "TODAY", DatePart.DAY, 0, 1, false);
    }
}
