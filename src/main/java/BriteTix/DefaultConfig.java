/*
 * A SageValue preset with one typed flag cleared and indent level 3.
 */
package BriteTix;

class DefaultConfig extends SageValue {
   public DefaultConfig() {
      this.setTypedValueFlag(24, 1, false);
      this.indentLevel = 3;
   }
}
