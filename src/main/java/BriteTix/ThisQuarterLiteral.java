package BriteTix;

/** L_THIS_QUARTER. */
class ThisQuarterLiteral extends RelativeDatePeriod {
    ThisQuarterLiteral(RequestContext context) {
        super(context, "THIS_QUARTER", DatePart.QUARTER, 0, 1, false);
    }
}
