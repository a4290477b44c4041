package BriteTix;

/**
 * Base of the Rdb holders (DefaultRdb).
 */
abstract class RdbBase {
}
