package BriteTix;

/**
 * Three states from nothing stored to full.
 */
enum FillLevel {
	Empty,
	Partial,
	Full
}
