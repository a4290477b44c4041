/*
 * Represents a bound on a SortKey as an operator plus a propagation mode, and intersects two such
 * bounds through a table of combiners indexed by each side's operator. intersect hands both ranges
 * to Combiner.combine, which applies the version and context to both keys and then picks the entry
 * for the operator pair. A combiner returns an empty array where the pair can't both hold, one
 * range where one bound implies the other or they meet at one value, and both where they stay
 * separate. OperatorComparator orders ranges by key, then by operator index.
 */
package BriteTix;

import java.util.Comparator;

class ConstraintRange extends ValueWrapper<SortKey>
{
    /**
     * The comparison this range applies; getOperatorIndex turns it into its row or column in the
     * combiner table.
     */
    private final Operator operator;
    /**
     * Propagation level, compared by enum declaration order in isAtLeast.
     */
    private final PropagationMode bound;

    // Rows: operator index of the first range, columns: operator index of the second range
    private static Combiner [][] COMBINER_TABLE = new Combiner[][] {
        {
            TakeSmallerAlias.INSTANCE, // SMALLER x SMALLER
            TakeSmallerSwapped.INSTANCE, // SMALLER x SMALLER_EQUAL
            KeepSecondIfBelow.INSTANCE, // SMALLER x EQUAL
            KeepBothIfGreaterSwapped.INSTANCE, // SMALLER x BIGGER_EQUAL
            KeepBothIfGreater.INSTANCE, // SMALLER x BIGGER
            NeverMatch.INSTANCE, // SMALLER x IS
            TakeFirst.INSTANCE, // SMALLER x IS_NOT
            KeepBoth.INSTANCE, // SMALLER x OTHER
        },
        {
            TakeSmaller.INSTANCE, // SMALLER_EQUAL x SMALLER
            TakeSmallerOrEqual.INSTANCE, // SMALLER_EQUAL x SMALLER_EQUAL
            KeepSecondIfAtMost.INSTANCE, // SMALLER_EQUAL x EQUAL
            MergeEqualOrKeepBothIfGreater.INSTANCE, // SMALLER_EQUAL x BIGGER_EQUAL
            KeepBothIfGreaterThan.INSTANCE, // SMALLER_EQUAL x BIGGER
            NeverMatch.INSTANCE, // SMALLER_EQUAL x IS
            TakeFirst.INSTANCE, // SMALLER_EQUAL x IS_NOT
            KeepBoth.INSTANCE, // SMALLER_EQUAL x OTHER
        },
        {
            KeepFirstIfBelow.INSTANCE, // EQUAL x SMALLER
            KeepFirstIfAtMost.INSTANCE, // EQUAL x SMALLER_EQUAL
            KeepIfEqual.INSTANCE, // EQUAL x EQUAL
            KeepFirstIfAtLeast.INSTANCE, // EQUAL x BIGGER_EQUAL
            KeepFirstIfAbove.INSTANCE, // EQUAL x BIGGER
            NeverMatch.INSTANCE, // EQUAL x IS
            TakeFirst.INSTANCE, // EQUAL x IS_NOT
            KeepBoth.INSTANCE, // EQUAL x OTHER
        },
        {
            KeepBothIfBelow.INSTANCE, // BIGGER_EQUAL x SMALLER
            MergeEqualOrKeepBothIfLess.INSTANCE, // BIGGER_EQUAL x SMALLER_EQUAL
            KeepSecondIfAtLeast.INSTANCE, // BIGGER_EQUAL x EQUAL
            TakeLargerOrEqual.INSTANCE, // BIGGER_EQUAL x BIGGER_EQUAL
            TakeLarger.INSTANCE, // BIGGER_EQUAL x BIGGER
            NeverMatch.INSTANCE, // BIGGER_EQUAL x IS
            TakeFirst.INSTANCE, // BIGGER_EQUAL x IS_NOT
            KeepBoth.INSTANCE, // BIGGER_EQUAL x OTHER
        },
        {
            KeepBothIfLess.INSTANCE, // BIGGER x SMALLER
            KeepBothIfLessSwapped.INSTANCE, // BIGGER x SMALLER_EQUAL
            KeepSecondIfAbove.INSTANCE, // BIGGER x EQUAL
            TakeLargerSwapped.INSTANCE, // BIGGER x BIGGER_EQUAL
            TakeLargerAlias.INSTANCE, // BIGGER x BIGGER
            NeverMatch.INSTANCE, // BIGGER x IS
            TakeFirst.INSTANCE, // BIGGER x IS_NOT
            KeepBoth.INSTANCE, // BIGGER x OTHER
        },
        {
            NeverMatchRight.INSTANCE, // IS x SMALLER
            NeverMatchRight.INSTANCE, // IS x SMALLER_EQUAL
            NeverMatchRight.INSTANCE, // IS x EQUAL
            NeverMatchRight.INSTANCE, // IS x BIGGER_EQUAL
            NeverMatchRight.INSTANCE, // IS x BIGGER
            TakeFirst.INSTANCE, // IS x IS
            NeverMatchRight.INSTANCE, // IS x IS_NOT
            KeepBoth.INSTANCE, // IS x OTHER
        },
        {
            TakeSecond.INSTANCE, // IS_NOT x SMALLER
            TakeSecond.INSTANCE, // IS_NOT x SMALLER_EQUAL
            TakeSecond.INSTANCE, // IS_NOT x EQUAL
            TakeSecond.INSTANCE, // IS_NOT x BIGGER_EQUAL
            TakeSecond.INSTANCE, // IS_NOT x BIGGER
            NeverMatch.INSTANCE, // IS_NOT x IS
            TakeSecond.INSTANCE, // IS_NOT x IS_NOT
            KeepBoth.INSTANCE, // IS_NOT x OTHER
        },
        {
            KeepBoth.INSTANCE, // OTHER x SMALLER
            KeepBoth.INSTANCE, // OTHER x SMALLER_EQUAL
            KeepBoth.INSTANCE, // OTHER x EQUAL
            KeepBoth.INSTANCE, // OTHER x BIGGER_EQUAL
            KeepBoth.INSTANCE, // OTHER x BIGGER
            KeepBoth.INSTANCE, // OTHER x IS
            KeepBoth.INSTANCE, // OTHER x IS_NOT
            KeepBoth.INSTANCE, // OTHER x OTHER
        }
    };

    /**
     * The key is held through ValueWrapper; operator and bound are final and stay as given.
     */
    public ConstraintRange(SortKey key, Operator operator, PropagationMode bound)
    {
        super(key);
        this.operator = operator;
        this.bound = bound;
    }

    public Operator getOperator()
    {
        return operator;
    }

    /**
     * True when bound is at or after mode in PropagationMode's declaration order, so a range built
     * with ValuePropagation passes a check for ValuePropagation itself.
     */
    public boolean isAtLeast(PropagationMode mode)
    {
        return bound.compareTo(mode) >= 0;
    }

    public SortKey getValue()
    {
        return get();
    }

    /**
     * This range is the left side, so its operator picks the table row and the other's picks the
     * column; an empty result means no value satisfies both.
     */
    public ConstraintRange [] intersect(ConstraintRange another, int version, QueryContext context) throws Exception
    {
        return Combiner.combine(this, another, version, context);
    }

    /**
     * Returns null when the resolved key isn't usable, the key's own criteria when it has one, and
     * otherwise a value expression holding either a null value or the key's type and value.
     */
    public Criteria toCspBound()
    {
        ResolvedKey resolved = getValue().getKey();
        if (!resolved.isUsable())
            return null;
        Criteria criteria = resolved.getCriteria();
        if (criteria != null)
            return criteria;
        return resolved.isNull() ?
            new ValueExpression(ResolvedValue.nullValue()) :
            new ValueExpression(new ResolvedValue(resolved.getType(), resolved.getValue(), null));
    }

    /**
     * The order here must match the table's rows and columns, or each lookup would pick another
     * pair's combiner; any operator not listed gets 7, whose row and column all keep both ranges.
     */
    public int getOperatorIndex()
    {
        switch (operator){
            case SMALLER:
                return 0;
            case SMALLER_EQUAL:
                return 1;
            case EQUAL:
                return 2;
            case BIGGER_EQUAL:
                return 3;
            case BIGGER:
                return 4;
            case IS:
                return 5;
            case IS_NOT:
                return 6;
        }
        return 7;
    }

    /**
     * Base of the table entries; each subclass exposes one shared INSTANCE, and the table holds
     * those instances.
     */
    public abstract static class Combiner
    {
        protected Combiner()
        {
        }

        public static ConstraintRange [] combine(
            ConstraintRange left,
            ConstraintRange right,
            int version,
            QueryContext context) throws Exception
        {
            // Integer.MIN_VALUE skips both value application and the table, so the pair comes back
            // unchanged in one array.
            if (version == Integer.MIN_VALUE)
                return new ConstraintRange[] {left, right};

            // Values are applied before the lookup so the compareWith calls inside the combiners
            // run on them.
            left.getValue().applyValue(version, context);
            right.getValue().applyValue(version, context);
            // Row is the left operator, column the right; left SMALLER with right EQUAL selects
            // row 0, column 2, which is KeepSecondIfBelow.
            return COMBINER_TABLE[left.getOperatorIndex()][right.getOperatorIndex()].combine(left, right);
        }

        /**
         * Subclasses get only pairs that passed the MIN_VALUE check and had their values applied.
         */
        protected abstract ConstraintRange [] combine(ConstraintRange left, ConstraintRange right);
    }

    /**
     * Both ranges, left first; it fills the whole row and column for unlisted operators and is the
     * base most combiners extend.
     */
    public static class KeepBoth extends Combiner
    {
        public static Combiner INSTANCE = new KeepBoth();

        protected KeepBoth()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return new ConstraintRange[] {left, right};
        }
    }

    /**
     * EQUAL x SMALLER: the equal value survives only if strictly under the upper bound; left 5
     * with right 7 gives {left}, left 7 with right 7 gives an empty array.
     */
    public static class KeepFirstIfBelow extends KeepBoth
    {
        public static Combiner INSTANCE = new KeepFirstIfBelow();

        protected KeepFirstIfBelow()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) < 0 ?
                new ConstraintRange[] {left} :
                new ConstraintRange[0];
        }
    }

    /**
     * SMALLER x EQUAL: swapping tests the EQUAL range on the right against the SMALLER one on the
     * left, so left 5 with right 3 gives {right}.
     */
    public static class KeepSecondIfBelow extends KeepFirstIfBelow
    {
        public static Combiner INSTANCE = new KeepSecondIfBelow();

        protected KeepSecondIfBelow()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * EQUAL x BIGGER: left survives only when its value is strictly above right's.
     */
    public static class KeepFirstIfAbove extends KeepBoth
    {
        public static Combiner INSTANCE = new KeepFirstIfAbove();

        protected KeepFirstIfAbove()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) > 0 ?
                new ConstraintRange[] {left} :
                new ConstraintRange[0];
        }
    }

    /**
     * BIGGER x EQUAL: swapped, so right survives only when its value is strictly above left's.
     */
    public static class KeepSecondIfAbove extends KeepFirstIfAbove
    {
        public static Combiner INSTANCE = new KeepSecondIfAbove();

        protected KeepSecondIfAbove()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * EQUAL x BIGGER_EQUAL: left survives when its value is at or above right's, so a tie keeps
     * it.
     */
    public static class KeepFirstIfAtLeast extends KeepBoth
    {
        public static Combiner INSTANCE = new KeepFirstIfAtLeast();

        protected KeepFirstIfAtLeast()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) >= 0 ?
                new ConstraintRange[] {left} :
                new ConstraintRange[0];
        }
    }

    /**
     * EQUAL x SMALLER_EQUAL: left survives when its value is at or below right's.
     */
    public static class KeepFirstIfAtMost extends KeepBoth
    {
        public static Combiner INSTANCE = new KeepFirstIfAtMost();

        protected KeepFirstIfAtMost()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) <= 0 ?
                new ConstraintRange[] {left} :
                new ConstraintRange[0];
        }
    }

    /**
     * SMALLER_EQUAL x EQUAL: swapped, so right survives when at or below left's value.
     */
    public static class KeepSecondIfAtMost extends KeepFirstIfAtMost
    {
        public static Combiner INSTANCE = new KeepSecondIfAtMost();

        protected KeepSecondIfAtMost()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * BIGGER_EQUAL x EQUAL: swapped, so right survives when at or above left's value.
     */
    public static class KeepSecondIfAtLeast extends KeepFirstIfAtLeast
    {
        public static Combiner INSTANCE = new KeepSecondIfAtLeast();

        protected KeepSecondIfAtLeast()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * SMALLER_EQUAL x BIGGER_EQUAL: swapped so the lower bound is tested first; x <= 9 with x >= 4
     * gives {>= 4, <= 9}, x <= 4 with x >= 4 gives one EQUAL 4, and x <= 3 with x >= 4 gives
     * nothing.
     */
    public static class MergeEqualOrKeepBothIfGreater extends MergeEqualOrKeepBothIfLess
    {
        public static Combiner INSTANCE = new MergeEqualOrKeepBothIfGreater();

        protected MergeEqualOrKeepBothIfGreater()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * BIGGER_EQUAL x SMALLER_EQUAL: a tie collapses into one new EQUAL range on the first
     * argument's key, a first value below the second keeps both, and anything else is empty; >= 4
     * with <= 4 gives = 4.
     */
    public static class MergeEqualOrKeepBothIfLess extends KeepBoth
    {
        public static Combiner INSTANCE = new MergeEqualOrKeepBothIfLess();

        protected MergeEqualOrKeepBothIfLess()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            int compare = left.getValue().compareWith(right.getValue());
            if (compare == 0)
            {
                // The merged range is newly built, so its bound is ValuePropagation whatever the
                // two inputs carried.
                ConstraintRange merged =
                    new ConstraintRange(left.getValue(), Operator.EQUAL, PropagationMode.ValuePropagation);
                return new ConstraintRange[] {merged};
            }

            return compare < 0 ?
                new ConstraintRange [] {left, right} :
                new ConstraintRange [0];
        }
    }

    /**
     * Keeps the range with the larger value and keeps left on a tie; it serves BIGGER_EQUAL x
     * BIGGER_EQUAL and, through TakeLargerAlias, BIGGER x BIGGER, where a tie means both share
     * operator and value.
     */
    public static class TakeLargerOrEqual extends KeepBoth
    {
        public static Combiner INSTANCE = new TakeLargerOrEqual();

        protected TakeLargerOrEqual()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            int compare = left.getValue().compareWith(right.getValue());
            return new ConstraintRange[] {compare >= 0 ? left : right};
        }
    }

    /**
     * Keeps the range with the smaller value and keeps left on a tie; it serves SMALLER_EQUAL x
     * SMALLER_EQUAL and, through TakeSmallerAlias, SMALLER x SMALLER.
     */
    public static class TakeSmallerOrEqual extends KeepBoth
    {
        public static Combiner INSTANCE = new TakeSmallerOrEqual();

        protected TakeSmallerOrEqual()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            int compare = left.getValue().compareWith(right.getValue());
            return new ConstraintRange[] {compare <= 0 ? left : right};
        }
    }

    /**
     * BIGGER_EQUAL x BIGGER: a tie keeps right, the strict bound, since x > v implies x >= v; >= 5
     * with > 5 gives > 5.
     */
    public static class TakeLarger extends KeepBoth
    {
        public static Combiner INSTANCE = new TakeLarger();

        protected TakeLarger()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) > 0 ?
                new ConstraintRange[] {left} :
                new ConstraintRange[] {right};
        }
    }

    /**
     * SMALLER_EQUAL x SMALLER: a tie keeps right, the strict bound; <= 5 with < 5 gives < 5.
     */
    public static class TakeSmaller extends KeepBoth
    {
        public static Combiner INSTANCE = new TakeSmaller();

        protected TakeSmaller()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            int compare = left.getValue().compareWith(right.getValue());
            return new ConstraintRange[] {compare < 0 ? left : right};
        }
    }

    /**
     * SMALLER x SMALLER_EQUAL: swapped so that TakeSmaller's tie rule, which favours its second
     * argument, keeps the strict left range.
     */
    public static class TakeSmallerSwapped extends TakeSmaller
    {
        public static Combiner INSTANCE = new TakeSmallerSwapped();

        protected TakeSmallerSwapped()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * Behaves exactly as TakeLargerOrEqual; only its table position differs.
     */
    public static class TakeLargerAlias extends TakeLargerOrEqual
    {
        public static Combiner INSTANCE = new TakeLargerAlias();

        protected TakeLargerAlias()
        {
        }
    }

    /**
     * Behaves exactly as TakeSmallerOrEqual; only its table position differs.
     */
    public static class TakeSmallerAlias extends TakeSmallerOrEqual
    {
        public static Combiner INSTANCE = new TakeSmallerAlias();

        protected TakeSmallerAlias()
        {
        }
    }

    /**
     * BIGGER x BIGGER_EQUAL: swapped so that a tie keeps left, the strict bound.
     */
    public static class TakeLargerSwapped extends TakeLarger
    {
        public static Combiner INSTANCE = new TakeLargerSwapped();

        protected TakeLargerSwapped()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * BIGGER x SMALLER: both bounds stay when left's lower value is strictly under right's upper
     * one; > 3 with < 3 gives nothing.
     */
    public static class KeepBothIfLess extends KeepBoth
    {
        public static Combiner INSTANCE = new KeepBothIfLess();

        protected KeepBothIfLess()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) < 0 ?
                new ConstraintRange[] {left, right} :
                new ConstraintRange[0];
        }
    }

    /**
     * BIGGER x SMALLER_EQUAL: swapped into KeepBothIfGreaterThan, so both stay, upper bound first,
     * when right's value is strictly above left's.
     */
    public static class KeepBothIfLessSwapped extends KeepBothIfGreaterThan
    {
        public static Combiner INSTANCE = new KeepBothIfLessSwapped();

        protected KeepBothIfLessSwapped()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }

    /**
     * SMALLER_EQUAL x BIGGER: both stay when left's upper value is strictly above right's lower
     * one; <= 5 with > 5 gives nothing.
     */
    public static class KeepBothIfGreaterThan extends KeepBoth
    {
        public static Combiner INSTANCE = new KeepBothIfGreaterThan();

        protected KeepBothIfGreaterThan()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) > 0 ?
                new ConstraintRange[] {left, right} :
                new ConstraintRange[0];
        }
    }


    /**
     * SMALLER x BIGGER_EQUAL: swapped into KeepBothIfBelow, so both stay, lower bound first, when
     * right's value is strictly under left's.
     */
    public static class KeepBothIfGreaterSwapped extends KeepBothIfBelow
    {
        public static Combiner INSTANCE = new KeepBothIfGreaterSwapped();

        protected KeepBothIfGreaterSwapped()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }


    /**
     * BIGGER_EQUAL x SMALLER: both stay when left's value is strictly below right's, the same test
     * as KeepBothIfLess.
     */
    public static class KeepBothIfBelow extends KeepBoth
    {
        public static Combiner INSTANCE = new KeepBothIfBelow();

        protected KeepBothIfBelow()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) < 0 ?
                new ConstraintRange[]{left, right} :
                new ConstraintRange[0];
        }
    }

    /**
     * SMALLER x BIGGER: swapped into KeepBothIfLess, returning {right, left} when right's value is
     * strictly below left's.
     */
    public static class KeepBothIfGreater extends KeepBothIfLess
    {
        public static Combiner INSTANCE = new KeepBothIfGreater();

        protected KeepBothIfGreater()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return super.combine(right, left);
        }
    }


    /**
     * EQUAL x EQUAL: one range when both values compare equal, none otherwise.
     */
    public static class KeepIfEqual extends Combiner
    {
        public static Combiner INSTANCE = new KeepIfEqual();

        protected KeepIfEqual()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return left.getValue().compareWith(right.getValue()) == 0 ?
                new ConstraintRange[] {left} :
                new ConstraintRange[0];
        }
    }

    /**
     * Keeps left only; used for IS x IS and for every SMALLER through BIGGER range paired with
     * IS_NOT on the right.
     */
    public static class TakeFirst extends KeepBoth
    {
        public static Combiner INSTANCE = new TakeFirst();

        protected TakeFirst()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return new ConstraintRange[] { left };
        }
    }

    /**
     * Keeps right only; used when IS_NOT on the left meets SMALLER through BIGGER or another
     * IS_NOT.
     */
    public static class TakeSecond extends KeepBoth
    {
        public static Combiner INSTANCE = new TakeSecond();

        protected TakeSecond()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return new ConstraintRange[] { right };
        }
    }

    /**
     * Empty result for pairs the table treats as contradictory: SMALLER through BIGGER or IS_NOT
     * on the left against IS.
     */
    public static class NeverMatch extends KeepBoth
    {
        public static Combiner INSTANCE = new NeverMatch();

        protected NeverMatch()
        {
        }

        @Override
        protected ConstraintRange[] combine(ConstraintRange left, ConstraintRange right)
        {
            return new ConstraintRange[0];
        }
    }

    /**
     * Inherits NeverMatch unchanged; fills the IS row against SMALLER through BIGGER and IS_NOT.
     */
    public static class NeverMatchRight extends NeverMatch
    {
        public static Combiner INSTANCE = new NeverMatchRight();

        protected NeverMatchRight()
        {
        }
    }

    /**
     * Raw Comparator ordering by key under the context, then by operator index; two ranges on one
     * key with SMALLER and BIGGER give 0 - 4 = -4, so SMALLER sorts first.
     */
    public static class OperatorComparator implements Comparator
    {
        private final QueryContext context;

        public OperatorComparator(QueryContext context)
        {
            this.context = context;
        }

        public int compareRanges(ConstraintRange left, ConstraintRange right)
        {
            // The same instance compares equal without touching either key.
            if (left == right)
                return 0;

            int kv = left.getValue().getKey().compareTo(right.getValue().getKey(), context);
            return kv == 0 ? left.getOperatorIndex() - right.getOperatorIndex() : kv;
        }

        @Override
        public int compare(Object left, Object right)
        {
            // The casts aren't checked, so an argument that isn't a ConstraintRange throws
            // ClassCastException.
            return compareRanges((ConstraintRange) left, (ConstraintRange) right);
        }
    }
}
