/*
 * Returns a date from a String or DateTime argument; a string DateTime.parse rejects, or any other
 * argument type, gives null. With no arguments it hands the call to CurrentUtcDateFunction.
 */
package BriteTix;

public class GetUtcDateFunction extends BaseFunction {

    public GetUtcDateFunction() {
        super("GETUTCDATE",93,0,1);
    }

    @Override
    public Object evaluate(EvalContext evalContext, Object[] args) throws Exception {
        checkArgs(args);
        if (args != null && args.length > 0){
            Object input = args[0];
            DateTime dt = null;
            if (input instanceof String){
                try {
                    dt = DateTime.parse((String) input);
                }catch (Exception e){}
            }else if(input instanceof DateTime)
                dt = (DateTime) input;
            return dt != null ? dt.toDate() : null;
        }else
            return new CurrentUtcDateFunction().evaluate(evalContext, args);
    }

}
