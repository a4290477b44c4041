/*
 * Lists the date and time units a caller can name, from NONE through calendar, clock and ISO
 * units, as plain constants with no data.
 */
package BriteTix;

/**
 Enum of possible date parts.
 */
public enum DatePart
{
   /**
    No date part.
    */
   NONE,
   YEAR,
   QUARTER,
   MONTH,
   DAY_OF_YEAR,
   DAY,
   WEEK,
   WEEKDAY,
   HOUR,
   MINUTE,
   SECOND,
   MILLISECOND,
   MICROSECOND,
   NANOSECOND,
   FIRST_YEAR_OF_THE_CENTURY,
   WEEKDAY_OF_THE_YEAR,
   WEEKDAY_OF_THE_MONTH,
   FIRST_DAY_OF_WEEK,
   CENTURY,
   DECADE,
   MILLENNIUM,
   TZ_OFFSET,
   ISO_WEEK,
   ISO_DAY_OF_WEEK,
   ISO_YEAR
}
