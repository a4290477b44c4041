package BriteTix;

/** Options of a transfer; the transfer classes set none yet. */
class TransferOptions {
}
