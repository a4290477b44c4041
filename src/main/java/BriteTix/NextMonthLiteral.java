package BriteTix;

/** L_NEXT_MONTH. */
class NextMonthLiteral extends NextMonthPeriod {
    NextMonthLiteral(RequestContext context) {
        super(context);
    }
}
