package BriteTix;

/** Receives the requests read by an HttpProxyConnection. */
interface HttpRequestListener {
    /** A request on the connection: its path and its body ("" for none). */
    void onRequest(int connectionId, String path, String body);
}
