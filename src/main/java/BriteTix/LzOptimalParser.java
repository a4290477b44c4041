/*
 * Chooses, at each position, whether to emit a literal, a match at one of four repeat distances,
 * or a newly found match, by looking one position ahead. getOptimum returns the length to encode
 * and sets matchIndex to -1 for a literal, to 0–3 for a repeat slot, or to distance + 4 for a new
 * match. The shared state is the match finder, the reps slots and the lookup list carried between
 * calls.
 */
package BriteTix;

final class LzOptimalParser extends BaseMatchFinder 
{	
	private static int minLen = 1;
	private static int maxLen = 272;
	private MatchList lookup = null;
	
	LzOptimalParser(EncoderOutput bt,
					int keepSizeBefore,
					int keepSizeAfter,
					int matchMaxLen,
					int compressionDepth,
					int elementSize, 
					int mf, 
					int cutValue,
					int niceLen)
	{	
		// The finder is built with an element size of at least minLen and a maximum length of 272.
		super(bt, MatchFinder.create(compressionDepth, Math.max(elementSize, minLen), maxLen, mf, 273, cutValue, niceLen), keepSizeBefore, keepSizeAfter, matchMaxLen, compressionDepth, mf);
	}

	/**
	 * True when backPos is less than lastPos / 128, using an unsigned shift; for example, 100
	 * against 25600 compares 100 with 200 and gives true.
	 */
	private boolean isShortDistance(int backPos, int lastPos)
	{
		return backPos < (lastPos >>> 7);
	}
	
	@Override
	int getOptimum()
	{	
		if (lookAhead == -1) 
		{
			// When lookAhead is -1, matches for the current position are fetched here; otherwise
			// the list already held in lookup is used.
			lookup = findMatches();
		}
		
		matchIndex = -1;		
		
		// With fewer than two bytes available, no match is possible, so the result is a literal.
		int limit = Math.min(matchFinder.getAvailable(), 273);

		if (limit < 2) 
		{
			return 1;
		}

		// 1. try repeated matches
		int bestMatchLen = 0;
		int bestMatchIndex = 0;

		for (int i = 0; i < 4; i++) 
		{
			int len = matchFinder.getMatchLen(this.reps[i], limit);
			if (len < 2) continue;
			// A repeat at least niceLength long is taken at once, and skip moves the finder past
			// the rest of it.
			if (len >= niceLength) 
			{
				matchIndex = i;
				skip(len - 1);
				return len;
			}
			
			if (len > bestMatchLen) 
			{
				bestMatchIndex = i;
				bestMatchLen = len;
			}			
		}

		// 2. find the best local match
		int localMatchLen = 0;
		int localMatchDist = 0;
			
		if (lookup.count > 0) 
		{
			// The finder lists matches from shortest to longest, so the last entry is the longest.
			localMatchLen = lookup.lengths[lookup.count - 1];
			localMatchDist = lookup.distances[lookup.count - 1];
			
			if (localMatchLen >= niceLength) 
			{
				matchIndex = localMatchDist + 4;
				skip(localMatchLen - 1);
				return localMatchLen;
			}

			// drop a longer match whose shorter predecessor is much closer
			for (int k = lookup.count; k > 1; k--)
			{
				int lenTmp = lookup.lengths[k-2];
				int distTmp = lookup.distances[k-2];						
				
				// For example, lengths 5 and 6 at distances 10 and 2000: 2000 >>> 7 is 15 and 10 <
				// 15, so the pair 5 at 10 replaces 6 at 2000.
				if ((localMatchLen == lenTmp + 1) && isShortDistance(distTmp, localMatchDist))
				{
					lookup.count--;
					localMatchLen = lookup.lengths[lookup.count - 1];
					localMatchDist = lookup.distances[lookup.count - 1];	
				}
				else
				{
					break;
				}
			}
			
			// A two-byte match at distance 128 or more is downgraded to a literal.
			if (localMatchLen == 2 && localMatchDist >= (1 << 7)) 
			{
				localMatchLen = 1;
			}
		}

		// A repeat wins unless the new match is clearly longer; with a repeat length of 4 and a
		// new match of 6 at distance 1000, 4 + 2 >= 6 and 1000 >= 512, so the repeat is chosen.
		if (bestMatchLen >= 2 &&
			(bestMatchLen + 1 >= localMatchLen || 
			 bestMatchLen + 2 >= localMatchLen && localMatchDist >= (1 << 9) || 
			 bestMatchLen + 3 >= localMatchLen && localMatchDist >= (1 << 15))) 
		{
			matchIndex = bestMatchIndex;
			skip(bestMatchLen - 1);
			return bestMatchLen;
		}

		if (localMatchLen < 2 || limit <= 2) 
		{
			return 1;
		}
		
		// 3. look at the matches at the next position
		lookup = findMatches();
		
		int nextMatchLen = 0;
		int nextMatchDist = 0; 
		
		if (lookup.count > 0) 
		{
			nextMatchLen = lookup.lengths[lookup.count - 1];
			nextMatchDist = lookup.distances[lookup.count - 1];						
		
			if ((nextMatchLen >= localMatchLen && nextMatchDist < localMatchDist) ||
				(nextMatchLen == localMatchLen + 1 && !isShortDistance(localMatchDist, nextMatchDist)) ||
				(nextMatchLen > localMatchLen + 1) ||
				(nextMatchLen + 1 >= localMatchLen && localMatchLen >= 3 && isShortDistance(nextMatchDist, localMatchDist))) 
			{
				return 1;
			}
			
		}

		// A literal is also preferred when some repeat slot already covers localMatchLen - 1
		// bytes, with 2 as the minimum.
		int lmm = Math.max(localMatchLen - 1, 2);
		for (int i = 0; i < 4; ++i) 
		{
			if (matchFinder.getMatchLen(this.reps[i], lmm) == lmm) 
			{
				return 1;
			}
		}

		matchIndex = localMatchDist + 4;
		// The skip is one shorter than on the other paths because the lookahead findMatches call
		// above has already advanced once.
		skip(localMatchLen - 2);
		return localMatchLen;
	}
}
