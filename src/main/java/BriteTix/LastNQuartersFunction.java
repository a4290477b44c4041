/*
 * Implements LAST_N_QUARTERS: the range starts on the first day of the quarter count quarters
 * before the current one and ends on the first day of the current quarter. Both bounds pass
 * through the secondary store's convert.
 */
package BriteTix;

class LastNQuartersFunction extends LastNPeriodFunction
{
    public LastNQuartersFunction(final RequestContext requestContext) {
        super(requestContext);
    }
    
    @Override
    public String getName() {
        return "LAST_N_QUARTERS";
    }
    
    @Override
    public ValueExpression getStartValue() {
        final DateTime dateTime = new DateTime();
        // back to the first month of the current quarter, then N quarters further
        dateTime.addMonths(-1 * ((dateTime.getMonth() - 1) % 3 + 3 * this.count));
        return new ValueExpression(ValueType.DATETIME, this.context.getSecondaryStore().convert(new DateTime(dateTime.getYear(), dateTime.getMonth(), 1, 0, 0, 0)));
    }
    
    @Override
    public ValueExpression getEndValue() {
        final DateTime dateTime = new DateTime();
        // In August this goes back 1 month, to July 1.
        dateTime.addMonths(-1 * ((dateTime.getMonth() - 1) % 3));
        return new ValueExpression(ValueType.DATETIME, this.context.getSecondaryStore().convert(new DateTime(dateTime.getYear(), dateTime.getMonth(), 1, 0, 0, 0)));
    }
}
