package BriteTix;

/** L_THIS_MONTH. */
class DateLiteral7 extends RelativeDatePeriod {
    DateLiteral7(RequestContext context) {
        super(context, "THIS_MONTH", DatePart.MONTH, 0, 1, false);
    }
}
