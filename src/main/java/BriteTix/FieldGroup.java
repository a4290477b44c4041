/*
 * Holds four value slots, each created fresh at construction.
 */
package BriteTix;

class FieldGroup {
   public ValueSlot first = new ValueSlot();
   public ValueSlot second = new ValueSlot();
   public ValueSlot third = new ValueSlot();
   public ValueSlot fourth = new ValueSlot();
}
