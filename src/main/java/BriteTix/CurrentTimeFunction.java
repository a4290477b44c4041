/*
 * Evaluates CURRENT_TIME by reading the clock once and returning its time of day, as a TimeOfDay
 * or as a DateTime dated 1 January of year 1, chosen by a settings option.
 */
package BriteTix;

public class CurrentTimeFunction extends BaseFunction
{
    public CurrentTimeFunction()
    {
        super("CURRENT_TIME", 92, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext pCon, Object[] args) throws Exception
    {
        checkArgs(args);

        DateTime currentDate = DateTime.now();
        // When the option is not set, the DateTime form is returned.
        if (getBooleanOption(pCon.getSettings(), PropertyKey.UseRSBTime, false))
        {
            return TimeOfDay.of(currentDate.getHour(), currentDate.getMinute(), currentDate.getSecond(), currentDate.getMillisecond());
        }
        else
        {
            DateTime resultDate = new DateTime(1, 1, 1, currentDate.getHour(), currentDate.getMinute(), currentDate.getSecond(), currentDate.getMillisecond());
            resultDate.setKind(2);
            return resultDate;
        }
    }
}
