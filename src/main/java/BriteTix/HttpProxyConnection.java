/*
 * Parses incoming bytes in two phases. Header data builds up until a flush. A GET line reports its
 * path with an empty body, and a Content-Length header records the body size. A blank header with
 * a positive length switches to body mode and turns line mode off. The body then builds up until
 * it reaches that size, is reported with path "/", and all state is reset for the next request.
 */
package BriteTix;

import java.net.Socket;

class HttpProxyConnection
  extends SocketConnection
{
  private boolean inBody = false;
  private DataBuffer bodyBuffer = new DataBuffer();
  private int contentLength = 0;
  private DataBuffer headerBuffer = new DataBuffer();
  private HttpRequestListener owner = null;
  
  HttpProxyConnection(HttpRequestListener owner, Socket socket, Object connector, String threadNameSuffix)
  {
    super(owner, socket, connector, threadNameSuffix);
    this.owner = owner;
  }
  
  public void handleData(byte[] data, boolean flush)
  {
    if (inBody)
    {
      bodyBuffer.append(data);
      // The length check needs a positive contentLength, so a zero length never fires a request
      // from here.
      if ((bodyBuffer.length() >= contentLength) && (contentLength > 0))
      {
        owner.onRequest(connectionId, "/", bodyBuffer.asString());
        // The next request on the connection starts with its headers again.
        inBody = false;
        bodyBuffer.clear();
        contentLength = 0;
        setLineMode(true);
        return;
      }
    }
    else
    {
      headerBuffer.append(data);
      // Headers are handled only on a flush, so partial header data waits in headerBuffer.
      if (!flush) {
        return;
      }
      if (headerBuffer.startsWith("GET "))
      {
        if (headerBuffer.length() <= 5) {
          return;
        }
        // Looks for the space after the path, starting at index 5, just past "GET ".
        int pos = headerBuffer.findFrom(" ", 5);
        if (pos < 0) {
          return;
        }
        // Keeps the range from index 4 up to the space at pos, so "GET /x HTTP/1.1" leaves the
        // path for onRequest.
        headerBuffer.keepRange(4, pos);
        owner.onRequest(connectionId, headerBuffer.asString(), "");
      }
      if (headerBuffer.startsWith("Content-Length:"))
      {
        // 16 skips "Content-Length:" (15 characters) plus one space before the number is parsed.
        headerBuffer.skip(16);
        contentLength = headerBuffer.toInt();
      }
      // An empty header line ends the headers; body mode starts only if a length was seen.
      if ((headerBuffer.length() == 0) && (contentLength > 0))
      {
        inBody = true;
        setLineMode(false);
      }
      headerBuffer.clear();
    }
  }
}
