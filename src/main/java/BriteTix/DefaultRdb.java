/*
 * Concrete subclass of RdbBase that adds no members of its own.
 */
package BriteTix;

class DefaultRdb extends RdbBase {}
