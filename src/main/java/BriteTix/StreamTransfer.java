/*
 * Tracks one transfer's streams and byte count. open picks the caller's output stream, or creates
 * a buffered file named fileName under localFilePath. write and read add to byteCount as data
 * passes. close closes only the streams this object owns, unless forced.
 */
package BriteTix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamTransfer
  extends TransferBase
{
  String contentType = "";
  String contentEncoding = "";
  OutputStream output = null;
  boolean writeToFile = false;
  InputStream input = null;
  boolean closeInput = false;
  long byteCount = 0L;
  String fileName = "";
  String filePath = "";
  int mark = 0;
  int index = 0;
  boolean finished = false;
  
  StreamTransfer(int aIndex)
  {
    index = aIndex;
  }
  
  public void open(String localFilePath, OutputStream aOutput, boolean overwrite)
    throws TransferException
  {
    // A caller-supplied stream takes priority over any file path and is left open by close.
    if (aOutput != null)
    {
      writeToFile = false;
      output = aOutput;
    }
    else if ((localFilePath != null) && (localFilePath.length() > 0) && (fileName != null) && (fileName.length() > 0))
    {
      writeToFile = true;
      // Ensures a separator, so "/tmp" with "a.txt" becomes "/tmp/a.txt".
      if (!localFilePath.endsWith("/")) {
        localFilePath = localFilePath + "/";
      }
      // With overwrite off, an existing file raises error 613 before anything is opened.
      if ((!overwrite) && (new File(localFilePath + fileName).exists())) {
        throw new TransferException(613, "LocalFile exists and Overwrite is set to False.");
      }
      try
      {
        output = new BufferedOutputStream(new FileOutputStream(localFilePath + fileName));
      }
      catch (IOException e)
      {
        throw new TransferException(e);
      }
    }
  }
  
  public void write(byte[] buf)
    throws IOException
  {
    if ((buf != null) && (buf.length > 0))
    {
      // Bytes are counted even when there is no output stream.
      byteCount += buf.length;
      if (output != null) {
        output.write(buf);
      }
    }
  }
  
  public int read(byte[] buf)
    throws IOException
  {
    // input must be set before read is called; a return of -1 at end of stream is not counted.
    int len = input.read(buf);
    if (len > 0) {
      byteCount += len;
    }
    return len;
  }
  
  public void close(boolean forceClose)
    throws IOException
  {
    // forceClose also closes streams supplied by the caller.
    if ((output != null) && ((writeToFile) || (forceClose))) {
      output.close();
    }
    if ((input != null) && ((closeInput) || (forceClose))) {
      input.close();
    }
  }
  
  public void closeQuietly(boolean forceClose)
  {
    try
    {
      close(forceClose);
    }
    catch (IOException ignored) {}
  }
  
  public int getByteCount()
  {
    return toInt(byteCount);
  }
}
