package BriteTix;

/** L_NEXT_QUARTER. */
class NextQuarterLiteral extends RelativeDatePeriod {
    NextQuarterLiteral(RequestContext context) {
        super(context, "NEXT_QUARTER", DatePart.QUARTER, 1, 2, false);
    }
}
