package BriteTix;

/** L_THIS_WEEK. */
class ThisWeekLiteral extends RelativeDatePeriod {
    ThisWeekLiteral(RequestContext context) {
        super(context, "THIS_WEEK", DatePart.WEEK, 0, 1, false);
    }
}
