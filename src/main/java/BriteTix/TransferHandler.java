package BriteTix;

/** Handles the events of a transfer; the transfer classes only hold it. */
interface TransferHandler {
}
