package BriteTix;

/** L_NEXT_N_QUARTERS. */
class NextNQuartersLiteral extends RelativeDatePeriod {
    NextNQuartersLiteral(RequestContext context) {
        super(context, "NEXT_N_QUARTERS", DatePart.QUARTER, 1, 2, true);
    }
}
