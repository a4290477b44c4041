package BriteTix;

/** L_TOMORROW. */
class DateLiteral3 extends RelativeDatePeriod {
    DateLiteral3(RequestContext context) {
        super(context, "TOMORROW", DatePart.DAY, 1, 2, false);
    }
}
