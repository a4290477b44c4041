package BriteTix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a list of disjoint sets. Uses a naive union/find implementation.
 */
class DisjointSetList extends ArrayList<HashSet<SortKey>> {
    /**
     * Merge a SortKey with a SortKey, using disjoint sets.
     *
     * @param pKey1 one of the keys
     * @param pKey2 the other key.
     */
    public void mergeIntoSet(SortKey pKey1, SortKey pKey2) {
        // Each SortKey is meant to live in at most one set. All lookups are linear scans over
        // every set.
        HashSet<SortKey> theInSet = null;
        for (HashSet<SortKey> theSet : this) {
            if (theSet.contains(pKey2)) {
                theInSet = theSet;
                break;
            }
        }
        if (null != theInSet) // The SortKey is in a set: add the SortKey to the
                              // set
        {
            // look if the pKey1 is in another set: UNION/FIND
            HashSet<SortKey> theSet1 = null;
            for (HashSet<SortKey> theSet : this) {
                if (theSet.contains(pKey1)) {
                    theSet1 = theSet;
                    break;
                }
            }
            // If pKey1 sits in a different set, the two sets are unioned and pKey1's set is
            // dropped. This keeps every key in a single set.
            if (theSet1 != null && theSet1 != theInSet) // The first key is in a
                                                        // set. Merge sets.
            {
                for (SortKey theKey : theSet1)
                    theInSet.add(theKey);
                // Also remove the other set altogether.
                this.remove(theSet1);
            } else
                theInSet.add(pKey1);
            // End of UNION
        } else // pKey2 is in no set: add it to pKey1's set, or create a HashSet holding both.
        {
            HashSet<SortKey> theSet = null;
            for (HashSet<SortKey> theSet1 : this) {
                if (theSet1.contains(pKey1)) {
                    theSet = theSet1;
                    break;
                }
            }
            if (theSet == null) {
                theSet = new HashSet<SortKey>();
                theSet.add(pKey1);
                this.add(theSet);
            }
            theSet.add(pKey2);
        }
    }

    /**
     * Return a list of Criteria from the SortKeys.
     *
     * @param pDerivedPaths the paths whose criteria are collected
     * @return an List containing all the Criteria for these SortKeys.
     *         null if none of them was found.
     */
    public List<Criteria> findCandidates(
        List<ResultSink> pDerivedPaths) {
        // The result is null rather than an empty list when nothing matches, so callers must check
        // for null.
        List<Criteria> theCandidates = null;
        for (ResultSink theDerivedPath : pDerivedPaths) {
            List<Criteria> theTempCand = findCandidatesFor(theDerivedPath);
            if (null != theTempCand) {
                if (theCandidates == null)
                    theCandidates = new ArrayList<Criteria>();
                for (Criteria theSingleCand : theTempCand)
                    theCandidates.add(theSingleCand);
            }
        }
        return theCandidates;
    }

    /**
     * Return a list of Criteria from the DerivedPath that matches the current SortKey.
     *
     * @param pDerivedPath the keys to be returned.
     * @return an List containing all the Criteria for these SortKeys.
     *         null if none of them was found.
     */
    public List<Criteria> findCandidatesFor(ResultSink pDerivedPath) {
        List<Criteria> theFindCandidates = null;
        for (Iterator<HashSet<SortKey>> theSetIt = this.iterator(); theSetIt.hasNext();) {
            HashSet<SortKey> theSet = theSetIt.next();

            for (SortKey theKey : theSet) {
                Criteria theCandidate = theKey.getCriteria();
                // A criterion qualifies when its source name matches the derived path name under
                // NameUtil.areEqual.
                if (NameUtil.areEqual(theCandidate.getSource().getName(), pDerivedPath.getName())) {
                    if (theFindCandidates == null)
                        theFindCandidates = new ArrayList<Criteria>();
                    theFindCandidates.add(theCandidate);
                }
            }
        }
        return theFindCandidates;
    }

    /**
     * Find the Criteria paired with pCriteria, i.e. one in the same set.
     *
     * @param pCriteria the criteria whose partner is looked up.
     * @param pKeyIn the DerivedPath that is eligible for return.
     * @return the partner criteria, null if none was found.
     */
    public Criteria findPartner(Criteria pCriteria,
                                               ResultSink pKeyIn) {
        Criteria theCandidate = null;
        Criteria theFoundCandidate = null;
        HashSet<SortKey> theFoundSet = null;
        for (HashSet<SortKey> theSet : this) {
            for (SortKey theKey : theSet) {
                theCandidate = theKey.getCriteria();

                // A key is identified by its left operand together with its source name. The break
                // leaves only the inner loop, so if several sets match, the last one wins.
                if (NameUtil.areEqual(theCandidate.getLeftOperand(), pCriteria.getLeftOperand())) {
                    if (NameUtil.areEqual(theCandidate.getSource().getName(), pCriteria.getSource().getName())) {
                        theFoundSet = theSet;
                        theFoundCandidate = theCandidate;
                        break;
                    }
                }
            }
        }
        if (theFoundSet == null)
            return null;

        // Look for the eligible one.
        for (SortKey theKey : theFoundSet) {
            theCandidate = theKey.getCriteria();
            if (theCandidate == theFoundCandidate)
                continue;
            if (NameUtil.areEqual(theCandidate.getSource().getName(), pKeyIn.getName()))
                return theCandidate;
        }
        return null;
    }

    /**
     * Remove sets containing only 1 element
     */
    public void removeSmallSets() {
        // Sets are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException.
        List<HashSet<SortKey>> theRemovableSets = null;
        for (HashSet<SortKey> theSet : this) {
            // Empty sets also count as small and are removed.
            if (theSet.size() < 2) {
                if (theRemovableSets == null) {
                    theRemovableSets = new ArrayList<HashSet<SortKey>>();
                }
                theRemovableSets.add(theSet);
            }
        }
        if (theRemovableSets != null)
            for (HashSet<SortKey> theSet : theRemovableSets)
                this.remove(theSet);
    }
}
