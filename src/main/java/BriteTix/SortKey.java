package BriteTix;

/**
 * Wraps a sort term, caching its case-folded hash and its resolved column index. Integer.MIN_VALUE
 * means unresolved.
 */
class SortKey extends KeyWrapper<SortTerm> {
    
  private int hashCache  = -1;
  private boolean applied;

  private int resolvedValue = Integer.MIN_VALUE;

  private final RowSetHandler comparator;

  // Wraps a term to cache its hash and resolved index values
    public SortKey(SortTerm term, RowSetHandler cmp) {
    super(term);
    comparator = cmp;
  }

	public SortKey self() {return this;}

	public SortKey selfAlias() {return this;}

	/**
	 * The column is resolved at most once. If the column is not found the key stays unresolved, so
	 * a later call can try again.
	 */
	public void resolve(ColumnResolver resolver) throws Exception {
    // Do nothing if already resolved
      if (resolvedValue != Integer.MIN_VALUE) {
      return;
    }

    // Resolve the column index
    ColumnDef column = resolver.resolveColumn(get());

    // Do nothing if column not found
      if (column == null) {
      return;
    }

    resolvedValue = column.getIndex();
  }

    public int getResolvedValue() {
    return resolvedValue;
  }

	/**
	 * The first real value wins, and the expression is rebuilt only when the term does not already
	 * carry that value.
	 */
	public void applyValue(int newValue, QueryContext options) throws Exception {
    // Do nothing if already set or the new value is unset
      if (resolvedValue != Integer.MIN_VALUE || newValue == Integer.MIN_VALUE) {
      return;
    }

    resolvedValue = newValue;

      final SortTerm term = get();

    // Do nothing if the value is already applied
      if (newValue == term.getAppliedValue()) {
      return;
    }

    term.setExpression( ExpressionFactory.createExpression(term, newValue, options).build() );
  }

  // Reduce the limit of a copy of the term once by the given value
	public void applyLimit(int newValue) throws Exception {
      // The limit is reduced only on the first call. The reduction goes into a copy, so the
      // original term is untouched.
      if (applied) {
      return;
    }

    applied = true;

      SortTerm alias = get().copy();

      alias.setLimit(alias.getLimit() - newValue);

    set(alias);
  }

	public Criteria getCriteria() {
    return get().getCriteria();
  }

	public ResolvedKey getKey() {
    return get().getKey();
  }

	public String getName() {
    return get().getSource().getName();
  }

	public boolean isAggregate() {
    return get().isAggregate();
  }

  // Compares two terms using the supplied comparator
    public int compareWith(SortKey next) {
    return comparator.compare(this, next);
  }

  // Compares two terms using the supplied comparator with its flag cleared for the duration
    public int compareWithLocked(SortKey next) {
    comparator.resume();

      try {
      return comparator.compare(this, next);
    } finally {
      comparator.suspend();
    }
  }

  // Fold case for the hash code
  @Override
	public int hashCode() {
      // The hash is computed lazily from the source name plus position, in lower case. Aggregate
      // keys keep -1. A computed hash that happens to equal -1 is recomputed on every call.
      if (hashCache == -1 && !isAggregate()) {
      hashCache = foldedName().hashCode();
    }

    return hashCache;
  }

  // Equal when the case-folded source name and position match
  @Override
	public boolean equals(Object obj) {
      // Aggregate keys are equal only when they wrap the same term; other keys compare by the
      // case-folded source name plus position.
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof SortKey)) {
        return false;
      }
      SortKey other = (SortKey) obj;
      if (isAggregate() || other.isAggregate()) {
        return get() == other.get();
      }
      return hashCode() == other.hashCode() && foldedName().equals(other.foldedName());
    }

  private String foldedName() {
    return (get().getSource().getName() + get().getPosition()).toLowerCase();
  }

	public static class KeyComparator implements RowSetHandler {
      QueryContext options;
      boolean suspended;

      public KeyComparator(QueryContext ctx) {
          options = ctx;
          // Comparators start suspended, meaning equivalent terms count as equal until resume is
          // called.
          suspend();
      }
	
      private int compareNames(SortTerm term1, SortTerm term2) {
          int result = SortUtil.compare(term1.getSource().getName(), term2.getSource().getName());

          return result == 0 ? SortUtil.compare(term1.getPosition(), term2.getPosition()) : result;
      }

    // Compares two keys by their terms
      public int compareKeys(SortKey key1, SortKey key2) {
      // Verify terms are not the same
          if (key1 == key2) {
          return 0;
      }

      SortTerm term = key1.get();
      SortTerm next = key2.get();

      // Compare aggregate terms directly
      if (term.isAggregate() && next.isAggregate()) {
        // Two aggregate terms are ordered by their own compareTo. A mix of aggregate and plain
        // terms falls through to the name comparison.
        return term.compareTo(next, options);
      }

      // Compare by names
          int result = compareNames(term, next);
          // Equal names and positions always mean equal, whatever the flag says.
          if (result == 0) {
          return 0;
      }
      
      // Treat equivalent terms as equal while the flag is set
      return suspended && options.isEquivalent(term, next) ? 0 : result;
    }

    @Override
	public void suspend() { this.suspended = true; }
    @Override
	public void resume() { this.suspended = false; }

    @Override
	public int compare(Object o1, Object o2) {
      return compareKeys((SortKey) o1, (SortKey) o2);
    }
  }
}
