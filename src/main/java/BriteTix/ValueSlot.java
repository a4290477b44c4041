package BriteTix;

/** A Slot under the name FieldGroup uses. */
class ValueSlot extends Slot {}
