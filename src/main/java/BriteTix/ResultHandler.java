package BriteTix;

interface ResultHandler {

	/**
	 * Implementations may throw on any of these calls.
	 */
	public void setEnabled(boolean state) throws Exception;
	public boolean isReady() throws Exception;
	public String lookup(String key) throws Exception;
	public boolean accepts(ColumnReference columnId);
	
}
