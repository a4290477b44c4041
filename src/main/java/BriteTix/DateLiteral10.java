package BriteTix;

/** L_THIS_QUARTER. */
class DateLiteral10 extends RelativeDatePeriod {
    DateLiteral10(RequestContext context) {
        super(context, "THIS_QUARTER", DatePart.QUARTER, 0, 1, false);
    }
}
