package BriteTix;

/** Handles the packets of a stream. */
interface PacketHandler {
}
