package BriteTix;

/** The channel a stream's packets travel on. */
interface PacketChannel {
}
