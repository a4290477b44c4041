package BriteTix;

/** L_THIS_MONTH. */
class ThisMonthLiteral extends RelativeDatePeriod {
    ThisMonthLiteral(RequestContext context) {
        super(context, "THIS_MONTH", DatePart.MONTH, 0, 1, false);
    }
}
