package BriteTix;

import java.util.Arrays;

/**
 * Memory of long values addressed by int offsets; it grows on write, and an offset never written reads 0.
 */
class MemoryStore {
	private long[] cells = new long[64];

	long readLong(int offset) {
		return offset < cells.length ? cells[offset] : 0L;
	}

	void writeLong(int offset, long value) {
		if (offset >= cells.length) cells = Arrays.copyOf(cells, Math.max(offset + 1, cells.length * 2));
		cells[offset] = value;
	}
}
