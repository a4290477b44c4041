package BriteTix;

/** L_LAST_QUARTER. */
class LastQuarterLiteral extends RelativeDatePeriod {
    LastQuarterLiteral(RequestContext context) {
        super(context, "LAST_QUARTER", DatePart.QUARTER, -1, 0, false);
    }
}
