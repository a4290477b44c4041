/*
 * Writes reported errors to the owning host's logger as "error" entries tagged with the connection
 * id, using an empty string when that id is null.
 */
package BriteTix;

public class ErrorLogListener implements ErrorListener
{
    private ConnectionHost owner;
    
    public ErrorLogListener(final ConnectionHost owner) {
        this.owner = owner;
    }
    
    @Override
    public void onError(final Exception ex) {
        this.logEvent("error", ex.getMessage());
    }
    
    public void logEvent(final String kind, final String message) {
        this.owner.logger.log((this.owner.connection.id == null) ? "" : this.owner.connection.id, kind, message);
    }
}
