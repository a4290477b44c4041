/*
 * Mutable node record filled by one of three initializers: initLeaf stores end + 1, initWide
 * stores offset + depth + 1 as end and numBits as depth, and reset changes only start.
 */
package BriteTix;

final class IntervalNode {
	final SlotStore store = new SlotStore();

	final int[] slots = new int[4];

	int start;

	int end;

	int depth;

	boolean leaf;

	boolean wide;

	int offset;

	int length;

	void reset() {
		start = 0x40000000;
	}

	void init(int start, int end, int depth) {
		this.start = start;
		this.end = end;
		this.depth = depth;

		leaf = false;
	}

	void initLeaf(int start, int end, int depth) {
		this.start = start;
		this.end = end + 1;
		this.depth = depth;

		leaf = true;
		wide = false;
	}

	void initWide(int start, int offset, int length, int depth, int numBits) {
		this.start = start;
		this.end = offset + depth + 1;
		this.depth = numBits;

		leaf = true;
		wide = true;

		this.offset = offset;
		this.length = length;
	}
}
