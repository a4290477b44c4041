/*
 * Keeps a sliding byte window for a match-finding compressor: callers push input with fillWindow,
 * subclasses step through it with moveLookahead and report matches from findMatches or skip, and
 * the helpers compare bytes at back-distances from cyclicPos. writePos marks the end of buffered
 * input, readLimit the last position that may be consumed, and cyclicPos the current position.
 * When too little lookahead is buffered, steps are counted in skipPending and replayed by the next
 * fillWindow. Once the position nears the end of buf, the window is shifted back to the start,
 * keeping keepSizeBefore bytes of history.
 */
package BriteTix;

import java.io.IOException;
import java.io.OutputStream;

public abstract class MatchFinder
{
	private final int keepSizeBefore;
	private final int keepSizeAfter;

	final int matchMaxLen;
	final int depthLimit;

	final byte[] buf;

	int cyclicPos = -1;
	private int readLimit = -1;
	private boolean finishing = false;

	private int writePos = 0;
	private int skipPending = 0;

	/**
	 * Subtracts the offset from each position and clamps at zero; with offset 10, positions 5 and
	 * 100 become 0 and 90.
	 */
	static void normalize(int[] positions, int normalizationOffset)
	{
		for (int i = 0; i < positions.length; ++i)
		{
			if (positions[i] <= normalizationOffset)
				positions[i] = 0;
			else
				positions[i] -= normalizationOffset;
		}
	}

	private static int calcBufSize(int historySize, int keepAddBufBefore, int keepAddBufAfter, int matchMaxLen)
	{
		// Example: history 1048576, before and after 4096 and matchMaxLen 273 give 4096 + 1048576
		// + 4369 + 786432 = 1843473 bytes; the extra term is capped at 512 MiB.
		return keepAddBufBefore + historySize + (keepAddBufAfter + matchMaxLen) + Math.min(historySize / 2 + 256 * 1024, 512 * 1024 * 1024);
	}

	public static MatchFinder create(int historySize, int keepAddBufBefore, int keepAddBufAfter, int nice, int matchMaxLen, int mf, int depthLimit)
	{
		switch (mf)
		{
			case 4:
				return new BinaryTreeMatchFinder(historySize, keepAddBufBefore, keepAddBufAfter, nice, matchMaxLen, depthLimit);
			case 20:
				return new BtMatchFinder(historySize, keepAddBufBefore, keepAddBufAfter, nice, matchMaxLen, depthLimit);
		}
		throw new IllegalArgumentException();
	}

	/**
	 * This constructor takes depthLimit before matchMaxLen, so subclass calls must pass them in
	 * that order.
	 */
	MatchFinder(int historySize, int keepAddBufBefore, int keepAddBufAfter, int depthLimit, int matchMaxLen)
	{
		buf = new byte[calcBufSize(historySize, keepAddBufBefore, keepAddBufAfter, matchMaxLen)];
		keepSizeBefore = keepAddBufBefore + historySize;
		keepSizeAfter = keepAddBufAfter + matchMaxLen;
		this.matchMaxLen = matchMaxLen;
		this.depthLimit = depthLimit;
	}

	public void loadPresetDict(int dictSize, byte[] presetDict)
	{
		assert !isStarted();
		assert writePos == 0;
		if (presetDict != null)
		{
			// Only the last dictSize bytes are kept: a 10-byte dictionary with dictSize 4 copies
			// bytes 6 to 9, which skip then indexes.
			int len = Math.min(presetDict.length, dictSize);
			System.arraycopy(presetDict, presetDict.length - len, buf, 0, len);
			writePos += len;
			skip(len);
		}
	}

	// Shifts the kept history to the start of the buffer, aligned to 16 bytes.
	private void moveWindow()
	{
		// Example: cyclicPos 5000 and keepSizeBefore 1000 give 4001, rounded down to 4000, so
		// every position drops by 4000.
		int moveOffset = ((cyclicPos + 1 - keepSizeBefore) & -16);
		int moveCount = writePos - moveOffset;
		System.arraycopy(buf, moveOffset, buf, 0, moveCount);
		cyclicPos -= moveOffset;
		readLimit -= moveOffset;
		writePos -= moveOffset;
	}

	public int fillWindow(byte[] in, int off, int len)
	{
		assert !finishing;
		if (cyclicPos >= buf.length - keepSizeAfter)
			moveWindow();

		// Input beyond the free space is not copied; the returned count tells the caller how much
		// was taken.
		if (len > buf.length - writePos)
			len = buf.length - writePos;

		System.arraycopy(in, off, buf, writePos, len);
		writePos += len;
		// readLimit stays keepSizeAfter bytes behind writePos so that full-length matches can be
		// read ahead; until that much is buffered it stays at -1.
		if (writePos >= keepSizeAfter)
			readLimit = writePos - keepSizeAfter;

		// Process skips that were postponed for lack of input.
		if (skipPending > 0 && cyclicPos < readLimit)
		{
			// Each postponed step already advanced cyclicPos, so it is rewound before skip replays
			// them.
			cyclicPos -= skipPending;
			final int tmp = skipPending;
			skipPending = 0;
			skip(tmp);
			assert skipPending < tmp;
		}

		return len;
	}

	public boolean isStarted()
	{
		return cyclicPos != -1;
	}

	public void markReadLimit()
	{
		// Lets processing reach the last buffered byte without waiting for more input.
		readLimit = writePos - 1;
	}

	public void finish()
	{
		readLimit = writePos - 1;
		finishing = true;
	}

	public boolean hasEnoughInput(int requiredDistance)
	{
		return cyclicPos - requiredDistance < readLimit;
	}

	public void copyOutput(OutputStream out, int historyDistance, int len) throws IOException
	{
		out.write(buf, (cyclicPos + 1 - historyDistance), len);
	}

	public int getAvailable()
	{
		assert isStarted();
		return writePos - cyclicPos;
	}

	public int getPos()
	{
		return cyclicPos;
	}

	public int getByte(int backDistance)
	{
		return buf[cyclicPos - backDistance] & 0xFF;
	}

	public int getByteAt(int matchFromAnchor, int backDistance)
	{
		return buf[cyclicPos + matchFromAnchor - backDistance] & 0xFF;
	}

	public int getMatchLen(int backDistance, int maxLen)
	{
		// A backDistance of 0 compares against the byte just before the current one, hence the
		// extra 1.
		int distance = cyclicPos - backDistance - 1;
		int i = 0;
		while (i < maxLen && buf[cyclicPos + i] == buf[distance + i])
			++i;
		return i;
	}

	public int getMatchLenAt(int offset, int backDistance, int maxLen)
	{
		int anchor = cyclicPos + offset;
		int distance = anchor - backDistance - 1;
		int i = 0;
		while (i < maxLen && buf[anchor + i] == buf[distance + i])
			++i;
		return i;
	}

	public boolean matchesPrefix(MatchList last)
	{
		int maxLen = Math.min(getAvailable(), matchMaxLen);
		for (int i = 0; i < last.count; ++i)
			if (getMatchLen(last.distances[i], maxLen) != last.lengths[i])
				return false;
		return true;
	}

	int moveLookahead(int unlimited, int readyThreshold)
	{
		assert unlimited >= readyThreshold;

		// Example: with unlimited 273 and threshold 4, 100 remaining bytes and not finishing
		// postpone the step and return 0; when finishing, 100 is returned.
		++cyclicPos;
		int remaining = writePos - cyclicPos;
		if (remaining < unlimited && (remaining < readyThreshold || !finishing))
		{
			++skipPending;
			remaining = 0;
		}

		return remaining;
	}

	public abstract MatchList findMatches();

	public abstract void skip(int matchInitLen);
}
