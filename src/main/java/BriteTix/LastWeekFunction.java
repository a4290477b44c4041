/*
 * Implements LAST_WEEK, which takes no arguments: a date rebuilt from today's year, month and day
 * only, then moved back seven days.
 */
package BriteTix;

public class LastWeekFunction extends BaseFunction
{
    public LastWeekFunction() {
        super("LAST_WEEK", 93, 0, 0);
    }
    
    @Override
    public Object evaluate(final EvalContext evalContext, final Object[] array) throws Exception {
        this.checkArguments(array);
        final DateTime today = DateTime.now();
        final DateTime dateTime = new DateTime(today.getYear(), today.getMonth(), today.getDay());
        dateTime.addDays(-7);
        return dateTime;
    }
}
