package BriteTix;

/** L_LAST_YEAR. */
class LastYearLiteral extends RelativeDatePeriod {
    LastYearLiteral(RequestContext context) {
        super(context, "LAST_YEAR", DatePart.YEAR, -1, 0, false);
    }
}
