package BriteTix;

/** L_NEXT_MONTH. */
class DateLiteral9 extends NextMonthPeriod {
    DateLiteral9(RequestContext context) {
        super(context);
    }
}
