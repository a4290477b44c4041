package BriteTix;

/** An OpenPGP packet. */
class PacketBase extends BinaryRecord {
}
