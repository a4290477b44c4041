package BriteTix;

/**
 * A term of a statement that can stand on either side of a condition or in a GROUP BY list.
 */
public interface Operand
{
}
