/*
 * Fills every element of a short array with 1024; an empty array is left unchanged.
 */
package BriteTix;

import java.util.Arrays;

public abstract class ShortArrays
{
   public static final void fillDefaults( short[] aArray )
   {
      Arrays.fill( aArray, ( short )1024 );
   }
}
