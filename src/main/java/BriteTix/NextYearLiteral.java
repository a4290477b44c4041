package BriteTix;

/** L_NEXT_YEAR. */
class NextYearLiteral extends RelativeDatePeriod {
    NextYearLiteral(RequestContext context) {
        super(context, "NEXT_YEAR", DatePart.YEAR, 1, 2, false);
    }
}
