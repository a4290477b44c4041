package BriteTix;

/** L_NEXT_QUARTER. */
class DateLiteral12 extends RelativeDatePeriod {
    DateLiteral12(RequestContext context) {
        super(context, "NEXT_QUARTER", DatePart.QUARTER, 1, 2, false);
    }
}
