/*
 * Pair built from a value and a type, in that order, with its kind set to 3.
 */
package BriteTix;

public class TypedPair
  extends Pair
{
  public TypedPair(Object value, Object type) {
    super(value, type);
    setKind(3);
  }

}
