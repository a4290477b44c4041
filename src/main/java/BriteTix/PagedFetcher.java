package BriteTix;

/**
 * Fetches pages of a query from an on-demand source.
 */
public class PagedFetcher {

	private QueryConfig query;
	private OnDemandSource source;
	private boolean reverse;
	
	public PagedFetcher(OnDemandSource inOnDemandSource, QueryConfig parentQuery, boolean invertSortFlag) {
		this.query = parentQuery;
		this.source = inOnDemandSource;
		this.reverse = invertSortFlag;
	}
	
	/**
	 * Fetches page onPage within a session for the query.
	 * 
	 * @param onPage page to fetch
	 */
	public DataNode fetchPage(int onPage) throws Exception {
		// The page is fetched inside a session bound to this query, and the FETCH phase is begun
		// before the source is called.
		final QuerySession session = Sessions.forQuery(query);
		
		return SessionRunner.run(session, ()-> {
			session.begin(query, QueryPhase.FETCH);
			// The source receives the opposite of the reverse flag.
			return source.fetchPage(query, onPage, !reverse);
		});
	}

}
