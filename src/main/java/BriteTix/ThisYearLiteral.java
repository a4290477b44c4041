package BriteTix;

/** L_THIS_YEAR. */
class ThisYearLiteral extends RelativeDatePeriod {
    ThisYearLiteral(RequestContext context) {
        super(context, "THIS_YEAR", DatePart.YEAR, 0, 1, false);
    }
}
