package BriteTix;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRowSource extends RowSourceBase {
	private RowIndex index;
	private List<RowBucket> rows;
	private SourceContext context;

	/**
	 * Creates an instance with a filter, a name and a parent node.
	 */
	AbstractRowSource(FilterField selection, String name, DataNode parent) {
		super(name, parent);
		setFilter(selection);
	}

	protected abstract RowIndex loadIndex(SourceContext context) throws Exception;

	protected abstract RowCursor fetchRows(ReadRequest reader, RowIndex index) throws Exception;
	protected abstract RowCursor fetchRowsReverse(ReadRequest reader, RowIndex index) throws Exception;

	/**
	 * Returns the currently associated evaluation context.
	 */
	protected SourceContext getContext() {
		return context;
	}

	/**
	 * Returns the current row index, recreating it when the requested size changes.
	 */
	@Override
	protected RowIndex getIndex(int basis, int min) {
		// The first call builds the index at the requested size.
		if (index == null) {
			index = createIndex(basis);
			return index;
		}

		// A later call with a different basis resizes the existing index; min is not used here.
		if (index.getSize() != basis) {
			index = RowIndex.resize(basis, index);
		}

		return index;
	}

	/**
	 * Returns the current estimated row count.
	 */
	@Override
	public int getRowCount() {
		// Before an index exists, the base class supplies the count.
		return (index != null) ? index.getSize() : super.getRowCount();
	}

	/**
	 * Replaces or appends the given row in the current in-memory row list.
	 */
	@Override
	public void replaceRow(RowBucket before, RowBucket after) {
		List list = getRows();

		// A null before appends the row; otherwise the entry is matched by identity, and nothing
		// happens when before is absent.
		if (before == null) {
			list.add(after);
		}
		else {
			for (int i = 0; i < list.size(); ++i) {
				if ((RowBucket) list.get(i) == before) {
					list.set(i, after);
					return;
				}
			}
		}
	}

	/**
	 * Returns the row cache, creating it on first access.
	 */
	@Override
	public List<RowBucket> getRows() {
		if (rows == null) {
			rows = new ArrayList<>();
		}

		return rows;
	}

	/**
	 * Returns true when all rows are complete.
	 */
	@Override
	public boolean isComplete() {
		// An empty row list counts as complete.
		for (DataNode partition : getRows()) {
			if (!partition.isComplete()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Initializes the source with the given evaluation context.
	 */
	@Override
	public void open(SourceContext context) throws Exception {
		this.context = context;
		// The context is stored before loadIndex so the subclass can use it through getContext.
		this.index = loadIndex(context);
	}

	/**
	 * Reads rows for the current index.
	 */
	@Override
	protected RowCursor read(ReadRequest context) throws Exception {
		return fetchRows(context, index);
	}

	/**
	 * Reads rows for the current index in reverse order.
	 */
	@Override
	public RowCursor readReverse(ReadRequest context) throws Exception {
		return fetchRowsReverse(context, index);
	}
}
