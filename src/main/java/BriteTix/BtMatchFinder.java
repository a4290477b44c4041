package BriteTix;

final class BtMatchFinder
extends MatchFinder
{
	private final IntHashCache nodeTable;
	private final int[] tree;
	private final MatchList matches;

	private final int cutValue;
	private final int cyclicSize;

	private int cyclicPos2 = -1;
	private int pos;

	BtMatchFinder(int keepBefore, int keepAfter, int lengthMax, int nodeCountMax, int nodeExpires, int cutValue) {
		super(keepBefore, keepAfter, lengthMax, nodeCountMax, nodeExpires);

		// One slot more than keepBefore; the tree stores two child links per slot.
		cyclicSize = keepBefore + 1;
		pos = cyclicSize;
		nodeTable = new IntHashCache(keepBefore);
		tree = new int[cyclicSize * 2];
		matches = new MatchList(nodeCountMax - 1);
		// A non-positive cutValue defaults to 16 plus half of nodeCountMax.
		this.cutValue = cutValue > 0 ? cutValue : 16 + (nodeCountMax / 2);
	}

	private int moveWindow() {
		int len = moveLookahead(depthLimit, 4);
		if (len != 0) {
			// Before pos overflows, every stored position is shifted down by the same offset so
			// distances stay the same.
			if (++pos == Integer.MAX_VALUE) {
				int offset = Integer.MAX_VALUE - cyclicSize;
				nodeTable.fillTables(offset);
				normalize(tree, offset);
				pos -= offset;
			}
			if (++cyclicPos2 == cyclicSize)
				cyclicPos2 = 0;
		}
		return len;
	}

	/**
	 * Find matches at the current position
	 */
	@Override
	public MatchList findMatches() {
		matches.count = 0;

		int m = matchMaxLen;
		int p = depthLimit;
		int m2 = moveWindow();
		// Near the end of the input, maximum and stop lengths are cut to the bytes left; none left
		// means no matches.
		if (m2 < m) {
			if (m2 == 0)
				return matches;
			m = m2;
			if (p > m2)
				p = m2;
		}
		nodeTable.computeIndices(buf, cyclicPos);

		int matchMinPos = pos - nodeTable.getFromShortTable();
		int cur1 = pos - nodeTable.getFromLongTable();
		int currentMatch = nodeTable.getFromMainTable();
		nodeTable.putValue(pos);
		int mm = 0;
		// Hash hits are checked because different byte strings can share a hash value.
		if (matchMinPos < cyclicSize && buf[cyclicPos - matchMinPos] == buf[cyclicPos]) {
			mm = 2;
			matches.lengths[0] = 2;
			matches.distances[0] = matchMinPos - 1;
			matches.count = 1;
		}
		if (matchMinPos != cur1 && cur1 < cyclicSize && buf[cyclicPos - cur1] == buf[cyclicPos]) {
			mm = 3;
			matches.distances[matches.count++] = cur1 - 1;
			matchMinPos = cur1;
		}

		if (matches.count > 0) {
			while (mm < m && buf[cyclicPos + mm - matchMinPos] == buf[cyclicPos + mm])
				++mm;
			matches.lengths[matches.count - 1] = mm;
			// When the short-hash match is already long enough, the tree is only updated and the
			// search stops.
			if (mm >= p) {
				updateTree(p, currentMatch);
				return matches;
			}
		}
		// Tree matches must beat length 3 to be added, so each new entry is longer than the last.
		if (mm < 3)
			mm = 3;

		int ptr0 = (cyclicPos2 << 1) + 1;
		int ptr1 = (cyclicPos2 << 1);
		int c = cutValue;
		int iCur0 = 0;
		int iCur1 = 0;
		while (true) {
			int delta = pos - currentMatch;
			// The search ends after cutValue steps or when a candidate has left the window.
			if (c-- == 0 || delta >= cyclicSize)
				break;
			int cyclicPos3 = (cyclicPos2 - delta + ((delta > cyclicPos2) ? cyclicSize : 0)) << 1;
			// Bytes before the smaller of the two bounds are known equal, so comparing starts
			// there.
			int len = Math.min(iCur0, iCur1);
			if (buf[cyclicPos + len - delta] == buf[cyclicPos + len]) {
				while (++len < m)
					if (buf[cyclicPos + len - delta] != buf[cyclicPos + len])
						break;
				if (len > mm) {
					mm = len;
					matches.lengths[matches.count] = len;
					matches.distances[matches.count] = delta - 1;
					matches.count++;
					if (len >= p) {
						// An equal match of full length takes that node's children, removing the
						// old node from the tree.
						tree[ptr1] = tree[cyclicPos3];
						tree[ptr0] = tree[cyclicPos3 + 1];
						return matches;
					}
				}
			}
			// Bytes are compared unsigned so the tree order matches byte value order.
			if ((buf[cyclicPos + len - delta] & 0xFF) < (buf[cyclicPos + len] & 0xFF)) {
				tree[ptr1] = currentMatch;
				ptr1 = cyclicPos3 + 1;
				currentMatch = tree[ptr1];
				iCur1 = len;
			} else {
				tree[ptr0] = currentMatch;
				ptr0 = cyclicPos3;
				currentMatch = tree[ptr0];
				iCur0 = len;
			}
		}
		// Open child links are cleared so the tree stays terminated.
		tree[ptr0] = 0;
		tree[ptr1] = 0;
		return matches;
	}

	/**
	 * Same tree walk as findMatches, keeping the tree ordered without collecting matches.
	 */
	private void updateTree(int mc, int matchMinPos) {
		int ptr0 = (cyclicPos2 << 1) + 1;
		int ptr1 = (cyclicPos2 << 1);

		int cut = cutValue;
		int iCur0 = 0;
		int iCur1 = 0;
		while (true) {
			int delta2 = pos - matchMinPos;
			if (cut-- == 0 || delta2 >= cyclicSize)
				break;
			int i = (cyclicPos2 - delta2 + ((delta2 > cyclicPos2) ? cyclicSize : 0)) << 1;
			int m = Math.min(iCur0, iCur1);
			if (buf[cyclicPos + m - delta2] == buf[cyclicPos + m]) {
				while (++m != mc) {
					if (buf[cyclicPos + m - delta2] != buf[cyclicPos + m])
						break;
				}
				if (m == mc) {
					tree[ptr1] = tree[i];
					tree[ptr0] = tree[i + 1];
					return;
				}
			}
			if ((buf[cyclicPos + m - delta2] & 0xFF) < (buf[cyclicPos + m] & 0xFF)) {
				tree[ptr1] = matchMinPos;
				ptr1 = i + 1;
				matchMinPos = tree[ptr1];
				iCur1 = m;
			} else {
				tree[ptr0] = matchMinPos;
				ptr0 = i;
				matchMinPos = tree[ptr0];
				iCur0 = m;
			}
		}
		tree[ptr0] = 0;
		tree[ptr1] = 0;
	}

	/**
	 * Skip the amount of given bytes
	 */
	@Override
	public void skip(int num) {
		while (num-- > 0) {
			int q = depthLimit;
			int c = moveWindow();
			if (c < q) {
				// When no input is left, the remaining skip steps do nothing.
				if (c == 0)
					continue;
				q = c;
			}
			nodeTable.computeIndices(buf, cyclicPos);
			c = nodeTable.getFromMainTable();
			nodeTable.putValue(pos);
			updateTree(q, c);
		}
	}
}
