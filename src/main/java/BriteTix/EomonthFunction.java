/*
 * Returns the last day of the month that lies month_to_add months from start_date, or null when
 * the first argument is null. The start date is converted from its string form; an empty or
 * unparsable start date and a non-integer month count each raise a translated function error. The
 * month count is optional and defaults to zero.
 */
package BriteTix;

public class EomonthFunction extends BaseFunction {

    public EomonthFunction() {
        super("EOMONTH", 91, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] params) throws Exception {
        checkArgs(params);
        if (isNull(params[0])) {
            return null;
        }

        String startDateStr = ValueConverter.asString(params[0], null);
        // Stays empty when the second argument is absent, which leaves monthToAdd at 0.
        String monthToAddStr = "";
        if (params.length > 1) {
            monthToAddStr = ValueConverter.asString(params[1], null);
        }

        DateTime startDate = null;
        int monthToAdd = 0;
        // An empty start date string gets the same error as one that cannot be parsed.
        if (startDateStr != null && startDateStr.length() > 0) {
            try {
                startDate = ValueConverter.asDate(startDateStr, new DateTime(0L));
            } catch (Exception e) {
                throw ErrorFactory.create("Function", ErrorFactory.translate("The value for start_date is not a valid date."), new Object[0]);
            }
        } else {
            throw ErrorFactory.create("Function", ErrorFactory.translate("The value for start_date is not a valid date."), new Object[0]);
        }

        if (monthToAddStr != null && monthToAddStr.length() > 0) {
            try {
                monthToAdd = ValueConverter.asInt(monthToAddStr, 0);
            } catch (Exception e) {
                throw ErrorFactory.create("Function", ErrorFactory.translate("The value for month_to_add must be an integer."), new Object[0]);
            }
        }

        // First day of the following month, minus one day
        startDate.addMonths(monthToAdd + 1);
        // Only year and month are kept, so the start day does not matter; example: a start in
        // January with month_to_add 1 moves to March, day 1 of March minus one day is the last day
        // of February.
        DateTime finalDate = new DateTime(startDate.getYear(), startDate.getMonth(), 1);
        finalDate.addDays(-1);
        return finalDate;
    }
}
