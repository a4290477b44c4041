package BriteTix;

import java.sql.Types;
import java.util.ArrayList;

/**
 * <p><i>Title:</i>            DateLiteralRegistry</p>
 * <p><i>Description:</i>
 * Enables date literals to be expanded. This class populates the registry the first time a filter is found to contain
 * any date literal. Once registered, this class can perform resolveLiteral() mappings of literal key-words
 * to the date complement
 */

class DateLiteralRegistry {
  // The list of registered literals
    
  private static Object lock = new Object();
  
  /**
   * Stays null until registerAll fills it. Once it is set, it is never replaced.
   */
  protected static volatile ArrayList<DateLiteral> registeredLiterals;

  // ------------------------------------------------------------------------
  // Register all associates the literal name/keyword to a date literal instance

    protected static void registerAll(RequestContext kctx) {
    // Do nothing if already registered
    if (registeredLiterals != null) {
      return;
    }

    // Abort if date literals not enabled
    String literalsType = ConfigHolder.settings.getStringValue(ConfigKey.AllowDateLiterals, "All");

    // An empty setting leaves date literals disabled. Any value other than "All" also registers
    // nothing, so the list stays null.
    if (StringUtil.isEmpty(literalsType)) {
      return;
    }

    // Allow date literals to be used
    synchronized(lock) {
      // If multiple requests then test again for done
        if (registeredLiterals == null && StringUtil.equalsIgnoreCase("All", literalsType)) {
          ArrayList<DateLiteral> registeredLiterals = new ArrayList<DateLiteral>();
          registeredLiterals.add(new TodayLiteral(kctx));
          registeredLiterals.add(new YesterdayLiteral(kctx));
          registeredLiterals.add(new TomorrowLiteral(kctx));
          registeredLiterals.add(new ThisWeekLiteral(kctx));
          registeredLiterals.add(new LastWeekLiteral(kctx));
          registeredLiterals.add(new NextWeekLiteral(kctx));
          registeredLiterals.add(new ThisMonthLiteral(kctx));
          registeredLiterals.add(new LastMonthLiteral(kctx));
          registeredLiterals.add(new NextMonthLiteral(kctx));
          registeredLiterals.add(new ThisQuarterLiteral(kctx));
          registeredLiterals.add(new LastQuarterLiteral(kctx));
          registeredLiterals.add(new NextQuarterLiteral(kctx));
          registeredLiterals.add(new ThisYearLiteral(kctx));
          registeredLiterals.add(new LastYearLiteral(kctx));
          registeredLiterals.add(new NextYearLiteral(kctx));
          registeredLiterals.add(new LastNDaysLiteral(kctx));
          registeredLiterals.add(new NextNDaysLiteral(kctx));
          registeredLiterals.add(new LastNWeeksLiteral(kctx));
          registeredLiterals.add(new NextNWeeksLiteral(kctx));
          registeredLiterals.add(new LastNMonthsLiteral(kctx));
          registeredLiterals.add(new NextNMonthsLiteral(kctx));
          registeredLiterals.add(new Last90DaysLiteral(kctx));
          registeredLiterals.add(new Next90DaysLiteral(kctx));
          registeredLiterals.add(new LastNQuartersFunction(kctx));
          registeredLiterals.add(new NextNQuartersLiteral(kctx));
          registeredLiterals.add(new LastNYearsLiteral(kctx));
          registeredLiterals.add(new NextNYearsLiteral(kctx));
          DateLiteralRegistry.registeredLiterals = registeredLiterals;
        }
      }
  }

  // ------------------------------------------------------------------------
  // Resolves a filter group containing a single literal to a DateLiteral
  // ------------------------------------------------------------------------

    protected static DateLiteral resolveLiteral(FilterGroup filterGroup, RequestContext kctx) throws Exception {
    // Assertion
      if (filterGroup == null || filterGroup.getKey() == null) {
      return null;
    }

    // Do nothing if not a literal filter
    String tagName = filterGroup.getKey();

    // Only filter keys beginning with "L_" are literals. The rest of the key is the keyword,
    // matched ignoring case.
    if (!StringUtil.startsWith(tagName, "L_")) {
      return null;
    }

    // Strip "L_" off the column name
    String literalName = tagName.substring(2, tagName.length());

    // Register date literals if not done yet
    DateLiteralRegistry.registerAll(kctx);

      if (registeredLiterals != null) {
      // See if we can find its corresponding DateLiteral
      for (int i = 0; i < registeredLiterals.size(); i++) {
        DateLiteral literal = registeredLiterals.get(i);

          if (StringUtil.equalsIgnoreCase(literalName, literal.getKeyword())) {
          // Extract offset from trailing parameter block
          SortCollection params = filterGroup.getSortCollection();

            // An optional parameter block must hold exactly one INTEGER term that is positive; it
            // is the amount.
            if (params.size() > 0) {
              Criteria term = (Criteria)params.get(0);
              ResolvedValue value = term.getValue();

              // Extract parameter value
                if (params.size() == 1 && value.getTypeCode() == Types.INTEGER && value.getInt(0) > 0) {
                // The amount is set on the shared registered instance, so it stays in place for
                // later callers.
                literal.setAmount( value.getInt(1) );
              } else {
                  throw ErrorFactory.createError("Invalid parameter in literal '{0}'");
                }
            }

          return literal;
        }
      }
    }

    return null;
  }
}
