package BriteTix;

/** L_THIS_YEAR. */
class DateLiteral13 extends RelativeDatePeriod {
    DateLiteral13(RequestContext context) {
        super(context, "THIS_YEAR", DatePart.YEAR, 0, 1, false);
    }
}
