package BriteTix;

/** L_TODAY. */
class DateLiteral1 extends RelativeDatePeriod {
    DateLiteral1(RequestContext context) {
        super(context, "TODAY", DatePart.DAY, 0, 1, false);
    }
}
