package BriteTix;

/**
 * Where a path reader's tokenizers get the document they read.
 */
interface TokenSource {
}
