package BriteTix;

/** L_YESTERDAY. */
class DateLiteral2 extends RelativeDatePeriod {
    DateLiteral2(RequestContext context) {
        super(context, "YESTERDAY", DatePart.DAY, -1, 0, false);
    }
}
