/*
 * Defines the NEXT_MONTH period from midnight on the first day of the month one month past a new
 * DateTime to midnight on the first of the following month. Each bound is returned as a DATETIME
 * value through the context's secondary store.
 */
package BriteTix;

class NextMonthPeriod extends RelativeDatePeriod
    {
        public NextMonthPeriod(RequestContext rtContext) {
          super(rtContext);
        }

      @Override
      public String getName()
      {
         return ("NEXT_MONTH");
      }

      @Override
      public ValueExpression getStart()
      {
         DateTime start = new DateTime();
         start.addMonths(1);

         // Rebuilding from year and month alone drops day and time, so 15 January 10:30 shifted
         // one month becomes 1 February 00:00:00.
         start = new DateTime(start.getYear(), start.getMonth(), 1,
                                          0, 0, 0);

         return (new ValueExpression(
               ValueType.DATETIME,
               context.getSecondaryStore().toValue(start)));
      }

      @Override
      public ValueExpression getEnd()
      {
         DateTime end = new DateTime();
         end.addMonths(2);

         end = new DateTime(end.getYear(), end.getMonth(), 1,
                                        0, 0, 0);

         return (new ValueExpression(
               ValueType.DATETIME,
               context.getSecondaryStore().toValue(end)));
      }
    }  //  Class NextMonthPeriod
