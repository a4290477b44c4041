/*
 * Adds nothing to RowBase; it is an empty subclass.
 */
package BriteTix;

class PlaceholderRowBase extends RowBase {
}
