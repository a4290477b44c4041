package BriteTix;

/** L_TOMORROW. */
class TomorrowLiteral extends RelativeDatePeriod {
    TomorrowLiteral(RequestContext context) {
        super(context, "TOMORROW", DatePart.DAY, 1, 2, false);
    }
}
