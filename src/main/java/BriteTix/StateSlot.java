package BriteTix;

/** A Slot under the name StateBundle uses. */
class StateSlot extends Slot {}
