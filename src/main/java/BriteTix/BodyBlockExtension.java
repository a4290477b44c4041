/*
 * Declares an empty subclass that inherits everything from BodyBlock.
 */
package BriteTix;

class BodyBlockExtension extends BodyBlock {
}
