/*
 * Three error-reporting levels, declared in the order None, Fatal, All.
 */
package BriteTix;

public enum ErrorReportLevel {
   None,
   Fatal,
   All
   ;
}
