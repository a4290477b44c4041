/*
 * Zero-argument CURRENT_DATE function returning today's date: a DateTime rebuilt from now's year,
 * month and day, dropping the time.
 */
package BriteTix;

public class CurrentDateFunction extends BaseFunction
{
    public CurrentDateFunction()
    {
        super("CURRENT_DATE", 91, 0, 0);
    }
    
    public Object evaluate(EvalContext context, Object[] a_values) throws Exception
    {
        validateArgs(a_values);
        DateTime date = DateTime.now();
        return new DateTime(date.getYear(), date.getMonth(), date.getDay());
    }
}
