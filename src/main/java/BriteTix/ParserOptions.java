package BriteTix;

/**
 * Options a path reader hands its tokenizers.
 */
interface ParserOptions {
}
