/*
 * Defines one action with no arguments and no result whose run method may throw any exception.
 */
package BriteTix;

public interface ThrowingAction
{
   void run() throws Exception;
}
