package BriteTix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Counts attempts per key and keeps temporary blocks for keys that reach the limit.
 */
public class RequestThrottle {

	// Reset the probabilistic filter every 3 minutes, to keep accuracy high
	private final long RESET_INTERVAL = 60 * 3 * 1000; // 3 minutes
	
	// Delay before expired blocks are purged
	private final long CLEANUP_INTERVAL = 60 * 1000;   // 1 minute

	// Number of attempts after which a key is blocked
	private final int MAX_WHITELISTS = 5;
	
	// Length of time to keep a block on a key. 10 minutes
	private final long WAIT_PERIOD = 10 * 60 * 1000;
	
	
	/**
	 * A probabilistic counter, so different keys can share counts and be blocked too early.
	 */
	private CountingFilter filter;
	private Hashtable<String, ThrottleEntry> blocked = new Hashtable<String, ThrottleEntry>();

	private final Object lock = new Object();
	private long lastReset;
	private long nextCleanup;

	
	public RequestThrottle() {
		resetFilter();
		nextCleanup = System.currentTimeMillis() + CLEANUP_INTERVAL;
	}
	
	
	/** 
	 * Registers an attempt for the key; returns {@code true} and blocks the key
	 * once it has been seen at least MAX_WHITELISTS times.
	 */
	public boolean allowRequest(String key) {
		synchronized( lock ) {
			// Cleaning the filter
			if ( isResetDue() )
				resetFilter();
		
			// Trash blocks that are expired
			if ( isCleanupDue() )
				purgeExpired();
			
			ThrottleEntry entry = blocked.get( key );
			if ( entry != null && !entry.isExpired() )
				return true;

			// register the entry with the filter
			filter.add( key );
			// With a limit of 5, the fifth call for a key blocks it and returns true.
			if ( filter.count( key ) >= MAX_WHITELISTS ) {
				// Each block restarts the 10 minute wait, replacing any earlier block for the key.
				blocked.put( key, new ThrottleEntry( key, WAIT_PERIOD ) );
				return true;
			}
			return false;
		}
	}
	
	private boolean isCleanupDue() {
		return nextCleanup < System.currentTimeMillis();
	}

	private boolean isResetDue() {
		// Replacing the filter drops all counts, so attempts in earlier intervals are not counted.
		return (lastReset + RESET_INTERVAL) < System.currentTimeMillis();
	}
	
	private void purgeExpired() {
		Vector<String> state = new Vector<>();
		Enumeration<String> keys = blocked.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			ThrottleEntry value = blocked.get( key );
			if ( value.isExpired() )
				state.add( key );
		}
		
		for( String key : state )
			blocked.remove( key );
	}
	
	private void resetFilter() {
		// Probability arguments of 10^-7 and 0.0005 for the new filter.
		filter = new CountingFilter( Math.pow(10,-7), 0.0005 );
		lastReset = System.currentTimeMillis();
	}
	
	

	static class ThrottleEntry {
		public String key;
		public long expiresAt;
		
		public ThrottleEntry( String entryKey, long ttl) {
			key = entryKey;
			// Expiry is fixed when the entry is made: creation time plus ttl.
			expiresAt = System.currentTimeMillis() + ttl;
		}

		public boolean isExpired() {
			return ( expiresAt < System.currentTimeMillis() );
		}
	}
	
	
	
}
