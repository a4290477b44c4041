package BriteTix;

import java.util.Hashtable;

/**
 * Where one REST request goes: the full URL (the URL setting's scheme, host and port with the REST path), the
 * connection's settings for the login, and options such as the JSON paths of the service's error message.
 */
public class Connector {
    private final Session session;
    private String url;
    private final Hashtable<String, String[]> options = new Hashtable<>();

    public Connector(Session session, String url) {
        this.session = session;
        this.url = url;
    }

    public Session getSession() {
        return session;
    }

    public String getUrl() {
        return url;
    }

    /** Options by name, such as "errormessagepath" and "errorcodepath" (paths tried in order; "[]" is any element). */
    public void setOptions(Hashtable<String, String[]> options) {
        this.options.putAll(options);
    }

    public String[] getOption(String name) {
        return options.get(name);
    }

    /** Narrows the request to the records a filter selects, sent as the URL's filter parameter. */
    public void applyFilter(String filter) {
        if (!StringUtil.isEmpty(filter)) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + "filter=" + java.net.URLEncoder.encode(filter, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
