package BriteTix;

/**
 * Base of the row holders (PlaceholderRowBase).
 */
abstract class RowBase {
}
