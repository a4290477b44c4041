package BriteTix;

/** L_THIS_WEEK. */
class DateLiteral4 extends RelativeDatePeriod {
    DateLiteral4(RequestContext context) {
        super(context, "THIS_WEEK", DatePart.WEEK, 0, 1, false);
    }
}
