/*
 * Serves as the per-query context: it holds the configuration, state and parameters, chooses how
 * row sets are buffered, and caches collations and buffer pools. Statements can be deferred under
 * case-insensitive names and later run in insertion order, either all together or by completing a
 * chain. getParallelism and findParameter read the parsed statement and parameter list. The timing
 * methods feed a fitted model that suggestThreads uses to change the worker count between batches.
 */
package BriteTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * Holds per-query settings and mutable state on one instance, with no synchronization in the
 * methods shown.
 */
public class QueryRowSetProvider implements QueryContext
{
	private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
	private final QueryConfig config;
	
	private final ParameterList parameters;
	
	private final QueryState state;
	private final int mode;
	private final ResultWriter writer;
	private final ResultSink sink;
	
	private final boolean useRsbTime;
	
	/**
	 * Changed and read only through setSuspended and isSuspended.
	 */
	private boolean suspended;
		
	private final RowSetHandler rowSetHandler;
	
	private final RequestContext settings;
	
	private final Collation ascCollation;
	private final Collation descCollation;
	
	private final boolean caseSensitive;	
	
	/**
	 * Created lazily on the first addPending; every lookup below returns early while it is null.
	 */
	private Hashtable<String, DeferredCallbacks> pendingByName;
	
	public static void sendMessage(int severity, MessageDetails e, MessageListener sink)
	{
		if (sink != null)
		{	
			// With a null sink, the message is dropped.
			sink.onMessage(severity, Messages.INSTANCE.get("EM"), e);
		}
	}
		
	private BufferPool primaryBuffer;
	private BufferPool secondaryBuffer;
	
	public QueryRowSetProvider(
						QueryConfig config,
						int mode,
						QueryState state)
	{
		this.config = config;
		this.state = state;
		this.parameters = config.getParameters();
		this.mode = mode;
		
		this.writer = config.getWriter();
		this.sink = config.getSink();
		
		this.rowSetHandler = new RowHandlers.KeyComparator(this);
		this.settings = (RequestContext) config.getSettings();
		this.useRsbTime = settings.getBooleanValue(SettingKey.UseRSBTime, false);
		
		String qsettings = this.settings.getParameter("QueryEngineMode");
		// Case sensitivity is on only when the QueryEngineMode parameter matches "CaseSensitive";
		// isCaseInsensitive returns the negation.
		this.caseSensitive = StringUtil.textEquals(qsettings, "CaseSensitive");
		
		this.ascCollation = new CollationMap(this.settings.getPrimaryStore());
		this.descCollation = new CollationMap(this.settings.getSecondaryStore()); 
	}
	
	@Override
	public RequestContext getSettings()
	{
		return this.settings;
	}
	
	@Override
	public RowBuffer createDiskBuffer() throws Exception
	{
		// Disk buffering comes either from the current statement's options or from a RowSetBuffer
		// setting of "Disk" in any case; the setting falls back to the default options when no
		// statement exists.
		StatementOptions block = this.state != null ? this.getCurrentStatement() : null;
		boolean diskBacked = block != null && block.isDiskBuffered();
		
		if (!diskBacked && this.settings != null && StringUtil.equalsIgnoreCase(this.settings.getParameter("RowSetBuffer"), "Disk"))
		{
			diskBacked = true;
			block = block != null ? block : StatementOptions.DEFAULT;
		}
		
		// A null result means no disk buffer was requested.
		if (!diskBacked) return null;
		
		if (this.settings != null)
		{
			CriteriaHelper.log(this.settings, 32768, "buffering rowset data to disk");
		}
	
		RowSerializer diskReader = new RowSerializer();
		// An encrypted statement gets a fresh random 32-byte key for each buffer created.
		byte[] cipher = block.isEncrypted() ? CriteriaHelper.randomBytes(32) : null;
		DiskStore diskWriter = new DiskStore(block.getTempDirectory(), cipher);
		
		return new DiskRowBuffer(diskReader, diskWriter, block.getPageSize());
	}
	
	@Override
	public RowSetFolder<RowKey, RowData> openRowSet(int size, RowReader reader) throws Exception
	{	
		StatementOptions block = this.state != null ? this.getCurrentStatement() : null;
		boolean diskBacked = block != null && block.isDiskBuffered();
		
		boolean streamSorted = false;
		
		if (!diskBacked && this.settings != null && StringUtil.equalsIgnoreCase(this.settings.getParameter("RowSetBuffer"), "Disk"))
		{
			diskBacked = true;
			// Only disk buffering forced by the setting wraps the source in a StreamedRowSource.
			streamSorted = true;
			block = block != null ? block : StatementOptions.DEFAULT; 
		}
	
		if (diskBacked)
		{
			int pageSize = block.getPageSize();
			
			// A known size that fits in two pages stays in memory; with a page size of 1000, a
			// size of 1500 gives a bounded folder, while 2500 or an unknown size spills to disk.
			if (size <= 0 || size > (2 * pageSize))
			{
				if (settings != null) CriteriaHelper.log(this.settings, 32768, "buffering rowset data to disk");
				
				DiskRowSource rows = new DiskRowSource(this, block.getTempDirectory(), pageSize, block.isEncrypted(), reader);
				RowSource source = streamSorted ? new StreamedRowSource(rows) : rows;
				
				return new SpillingRowSetFolder(new SortedRowBuffer(), source, size);
			}
		}
		
		if (size > 0) 
		{				
			return new BoundedRowSetFolder<>(this, size);
		}
		else
		{
			// With no query state, the default options decide between streaming and an in-memory
			// folder.
			StatementOptions assigned = this.state != null ? this.getCurrentStatement() : StatementOptions.DEFAULT;
			
			if (assigned != null && assigned.isStreaming()) 
			{	
				return new StreamingRowSetFolder<>(this);
			}
			else
			{
				return new MemoryRowSetFolder<>(this);
			}
		}
	}
	
	@Override
	public BufferPool getBuffer(boolean ascending)
	{
		if (ascending)
		{
			// Each direction gets one pool, created from its store on first use and reused
			// afterwards.
			if (this.primaryBuffer == null)
			{
				this.primaryBuffer = this.settings.getPrimaryStore().createBuffer();
			}
			
			return this.primaryBuffer;
		}
		else
		{
			if (this.secondaryBuffer == null)
			{
				this.secondaryBuffer = this.settings.getSecondaryStore().createBuffer();
			}
			
			return this.secondaryBuffer;

		}
	}
	
	@Override
	public Collation getCollation(boolean ascending)
	{
		return ascending ? this.ascCollation : this.descCollation;
	}
	
	@Override
	public boolean isUseRsbTime()
	{
		return this.useRsbTime;
	}
	
	@Override
	public boolean isSuspended()
	{
		return this.suspended;
	}
	
	@Override
	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
	}
	
	@Override	
	public Hashtable<String, Object> getAttributes()
	{
		return this.attributes;
	}
	
	@Override
	public void addPending(String name, StatementKey key, Statement statement)
	{
		if (this.pendingByName == null)
		{
			this.pendingByName = new Hashtable<String, DeferredCallbacks>();
		}
		
		// a null name is kept under the empty key
		name = name != null ? name : "";
		name = name.toLowerCase();
		
		DeferredCallbacks list;
		if (this.pendingByName.containsKey(name))
		{
			list = this.pendingByName.get(name);
		}
		else
		{
			list = new DeferredCallbacks();
			this.pendingByName.put(name, list);
		}
		
		// Adding a key that is already present replaces its statement but keeps its first position
		// in the run order.
		list.add(key, statement);
	}

	@Override
	public boolean consumePending(String name) throws Exception
	{
		if (this.pendingByName == null) return false;
		
		name = name != null ? name : "";
		name = name.toLowerCase();
		
		if (!this.pendingByName.containsKey(name))
		{
			return false;
		}
		
		DeferredCallbacks deferred = this.pendingByName.get(name);
		if (deferred != null)
		{
			// Tries to complete the chain from its first entry; if that fails, every statement in
			// the list is executed and the result is still false.
			boolean complete = deferred.tryRunFrom(0);
			
			if (complete) return true;
			
			deferred.runAll();
		}
		
		return false;
	}
	
	@Override
	public boolean hasPending(String name)
	{
		if (this.pendingByName == null) return false;
		
		name = name != null ? name : "";
		name = name.toLowerCase();
		
		// True only when the name has a list and at least one of its statements reports pending.
		return this.pendingByName.containsKey(name) && this.pendingByName.get(name).anyPending();
	}
	
	@Override
	public void flushPending(String name) throws Exception
	{
		if (this.pendingByName == null) return;
		
		name = name != null ? name : "";
		name = name.toLowerCase();
		
		if (!this.pendingByName.containsKey(name)) return;
		
		this.pendingByName.get(name).runAll();
	}
		
	@Override
	public RowSetHandler getRowSetHandler()
	{
		return rowSetHandler;
	}
		
	@Override
	public boolean isCaseInsensitive()
	{
		return !this.caseSensitive;
	}
	
	@Override
	public QueryState getState() 
	{
		return this.state;
	}
	
	@Override
	public ParameterList getParameters()
	{
		return this.parameters;
	}
		
	@Override
	public int getParallelism()
	{
		// A mode of 0 or a fixed mode is returned unchanged.
		if (mode == 0 || ParallelMode.isFixed(mode))
		{
			return mode;
		}
		else if (ParallelMode.isAuto(mode))
		{		
			ChildNode root = config.getStatement().getSelect().getRoot();
			
			// Automatic mode falls back to 0 for TOP, DISTINCT, aggregates, GROUP BY, ORDER BY, or
			// a filter group whose name is an aggregate function.
			if (root.getTop() != null 
					|| root.isDistinct()
					|| root.isAggregate()
					|| root.getGroupBy().size() > 0
					|| root.getOrderBy().size() > 0)
			{
				return 0;
			}
			
			for (FilterField ff : root.getFilterFields()) 
			{
				if (ff instanceof FilterGroup) 
				{
					if (FunctionNames.isAggregate(ff.getName()))
					{
						return 0;
					}
				}
			}		
			
			return mode;			
		}				
		else
		{
			return mode;
		}		
	}
	
	@Override
	public ResultWriter getWriter()
	{
		return writer;
	}
	
	@Override
	public ResultSink getSink()
	{
		return sink;
	}
	
	@Override		
	public QueryMetadata getMetadata()
	{
		return this.state.getMetadata();
	}
	
	@Override		
	public StatementOptions getCurrentStatement()
	{
		return this.state.getCurrentStatement();
	}
	
	@Override		
	public QueryConfig getConfig()
	{
		return config;
	}
	
	@Override	
	public QueryParameter findParameter(String name) throws Exception
	{
		ParameterList parms = this.getParameters();
		
		if (parms == null || parms.isEmpty()) 
		{
			// With no parameters, fixed mode gets a VARCHAR parameter named after the request with
			// the value "0", and any other mode fails.
			if (ParallelMode.isFixed(this.mode))
			{
				return new QueryParameter(name, Types.VARCHAR, "0");
			}
			else
			{
				// can't parameterise predicates if no params !!!
				throw ExceptionHelper.wrapError(
								new ErrorBuilder(ErrorCategory.STMT, "Parameters not assigned"));
			}
		}

		// A leading '@' is always removed, and a leading '?' only when more follows, so "?" alone
		// stays "?". Names are then compared with textEquals.
		if (name.charAt(0) == '@' || (name.charAt(0) == '?' && name.length() > 1))
		{
			name = name.substring(1);
		}		
		
		for (QueryParameter parm : parms)
		{
			String pname = parm.getName();
			
			if (pname.charAt(0) == '@' || (pname.charAt(0) == '?' && pname.length() > 1))
			{
				pname = pname.substring(1);
			}
			
			if (StringUtil.textEquals(name, pname))
			{
				return parm;
			}
		}
		
		throw ExceptionHelper.wrapError(new ErrorBuilder(ErrorCategory.STMT, "Parameter '" + name + "' not found"));		
	}
	
	@Override	
	public boolean isSameKey(ColumnReference c1, ColumnReference c2)
	{
		// Columns count as the same key only when both have tables, the table names match, and
		// neither is outer.
		if (c1.getTable() == null || c2.getTable() == null || !StringUtil.textEquals(c1.getTable().getName(), c2.getTable().getName()))
				return false;
		
		if (c1.isOuter() || c2.isOuter())
		{
			return false;
		}
		
		return this.state.isSameColumn(c1.getTable(), c1.getColumn(), c2.getColumn());		
	}
	
	/**
	 * Per-worker batch time in milliseconds after smoothing; -1 until the first recordTiming.
	 */
	private double smoothedTime = -1;
	private ThreadFitter fitter;
	private long lastTick;
	
	private long tick()
	{	
		long result;
		long now = System.currentTimeMillis();
		
		try
		{
			// The first call has no previous tick and reports 1000 ms; the finally block always
			// moves the baseline to now.
			result = this.lastTick == 0 ? 1000 : now - this.lastTick;
		}
		finally
		{
			this.lastTick = now;
		}
		
		return result;
	}
	
	private int limit(int suggested, int limit, boolean jitter)
	{
		// A suggestion of zero or less becomes the limit; when it equals the limit and jitter is
		// on, 1 to the processor count is added, so 4 on 8 processors becomes 5 to 12.
		if (suggested <= 0) suggested = limit;
		
		if (suggested == limit && jitter)
		{
			// add a random offset of 1..processors when at the minimum
			int extra = Runtime.getRuntime().availableProcessors();
			Random rnd = new Random(System.currentTimeMillis());
			int nonce = rnd.nextInt(extra);
			
			suggested += nonce + 1;
		}
		
		return Math.max(suggested, 1);
	}
	
	private int predictThreads(double time, double threads) throws Exception
	{
		// Rounds the model's prediction for the smoothed time and current thread count up to a
		// whole thread count.
		return (int) Math.ceil(this.fitter.predict(time, new double[]{threads})[0]);
	}
	
	@Override
	public int suggestThreads(int current) throws Exception
	{
		// Statements without adaptive threads keep the current count.
		if (!this.getCurrentStatement().isAdaptiveThreads())
		{
			return current;
		}
		
		if (this.fitter == null)
		{
			this.fitter = new ThreadFitter(1, 2);
			int start;
			int target;
			
			// The first call trains the fitter on a single sample: with 8 processors, a current
			// count of 16 targets 20, while 4 targets 8. The current count is returned unchanged.
			if (current >= Runtime.getRuntime().availableProcessors() * 2)
			{
				start = current;
				target = current + Math.max(1, current / 4);
			}
			else
			{
				start = current;
				target = 2 * current;
			}
			
			double[][] initial = new double[][]{{start, target}};
			this.fitter.train(initial);
			
			return limit(start, current, false);
		}	
		else
		{
			// Later calls predict from the smoothed time, adding jitter when the prediction equals
			// the current count or is not positive.
			return limit(predictThreads(this.smoothedTime, current), current, true);
		}

	}
	
	@Override
	public void startTiming()
	{
		// Resets the baseline so that the next recordTiming measures from here.
		this.tick();
	}
	
	@Override
	public void recordTiming(int workers)
	{
		double value = this.tick();
		value /= Math.max(1, workers);
		
		// Blends 80% of the new value with 20% of the old; with an old value of 100 and a new
		// value of 50, the result is 60.
		this.smoothedTime = this.smoothedTime < 0 ? value : 0.8 * value + 0.2 * this.smoothedTime; 
	}
	
	/**
	 * Keeps the statements for one name in first-insertion order, with a map from key to
	 * statement.
	 */
	class DeferredCallbacks
	{
		private Hashtable<StatementKey, Statement> statements;
		private List<StatementKey> order;
		
		private DeferredCallbacks()
		{
			this.statements = new Hashtable<StatementKey, Statement>();
			this.order = new ArrayList<StatementKey>(); 
		}
		
		public void add(StatementKey key, Statement statement)
		{
			if (!this.statements.containsKey(key))
			{
				this.order.add(key);
			}
			
			this.statements.put(key, statement);
		}
		
		/**
		 * Completes the entry at index without forcing it; if it cannot, it recurses to the next
		 * entry, and if a later one completes, it forces this one with tryComplete(true). Past the
		 * end it returns false, and the recursion depth equals the list size.
		 */
		public boolean tryRunFrom(int index)
		{
			if (index >= this.order.size()) return false;
			
			StatementKey key = this.order.get(index);
			Statement statement = this.statements.get(key);
			
			// if some of downstream completes, fold this back
			if (statement.tryComplete(false))
			{
				return true;
			}
			else if (tryRunFrom(index +  1))
			{
				statement.tryComplete(true);
				return true;
			}
			
			return false;
		}
		
		public boolean anyPending()
		{
			for (StatementKey key : this.order)
			{
				Statement b =  this.statements.get(key);
				
				if (b.isPending())
				{
					return true;
				}
			}
			
			return false;
		}
		
		public void runAll() throws Exception
		{
			// Executes every statement in insertion order, and the first exception stops the rest.
			for (StatementKey key : this.order)
			{
				this.statements.get(key).execute();
			}
		}
	}
}
