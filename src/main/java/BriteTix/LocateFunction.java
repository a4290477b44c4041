/*
 * Finds a substring's position through TextFinder, giving null when either string argument is
 * null. An optional start is lowered by one before the search and the result raised by one, so an
 * unconvertible result becomes -1 and then 0.
 */
package BriteTix;

public class LocateFunction extends BaseFunction {
    private final static TextFinder collator = new TextFinder();

    public LocateFunction() {
        super("LOCATE",4,2,3);
    }

    @Override
    public Object evaluate(EvalContext evalContext, Object[] args) throws Exception {
        checkArgs(args);
        if(isNull(args[0]) || isNull(args[1])) return null;

        String substr = ValueConverter.asString(args[0], null);
        String str = ValueConverter.asString(args[1], null);

        String result;
        if (args.length == 2)
            result = collator.indexOf(str, new String[]{substr});
        else{
            int start = ValueConverter.asInt(args[2],0);
            start--;
            result = collator.indexOf(str, new String[] {substr, start + ""});
        }
        int ret = ValueConverter.asInt(result, -1);
        return ret + 1;
    }
}
