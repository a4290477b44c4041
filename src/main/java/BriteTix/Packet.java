package BriteTix;

/** A packet queued on a stream. */
class Packet {
}
