package BriteTix;

/** L_YESTERDAY. */
class YesterdayLiteral extends RelativeDatePeriod {
    YesterdayLiteral(RequestContext context) {
        super(context, "YESTERDAY", DatePart.DAY, -1, 0, false);
    }
}
