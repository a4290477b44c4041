/*
 * Holds the settings and running counters of one upload or download, along with the local stream
 * used for it. openForDownload opens the local file for writing, and useOutputStream or
 * useInputStream attach caller streams instead; each clears ready. The static openForUpload opens
 * a file for reading and reports its size without touching any context. close flushes and, when
 * closeStreams allows, closes the streams before marking the context ready for the next file.
 */
package BriteTix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  Parameters related to transfers (uploads/downloads).
 */
class TransferContext
{
    private byte[] data = null;
    private long startByte = 0;
    private long endByte = 0;
    private long chunkSize = 0;

    private long bytesSent = 0;
    private long bytesReceived = 0;
    private long totalBytes = 0;
    private long resumeOffset = 0;
    private long bufferSize = 0;

    private boolean ready = true;
    private OutputStream outputStream = null; // where downloaded files are written to
    private InputStream inputStream = null; // where uploaded data is read from
    /**
     * useOutputStream and useInputStream set this from takeControl, so false leaves closing to the
     * caller.
     */
    private boolean closeStreams = true; // whether our streams are closed here or managed externally

    private TransferHandler handler = null;

    private String name = "";
    private String localFilePath = ""; // file on local system

    public TransferOptions options = new TransferOptions();

    public long position = 0;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public long getStartByte() {
        return startByte;
    }

    public void setStartByte(long startByte) {
        this.startByte = startByte;
    }

    public long getEndByte() {
        return endByte;
    }

    public void setEndByte(long endByte) {
        this.endByte = endByte;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public long getResumeOffset() {
        return resumeOffset;
    }

    public void setResumeOffset(long resumeOffset) {
        this.resumeOffset = resumeOffset;
    }

    public long getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public boolean isReady() {
        return ready;
    }

    public TransferHandler getHandler() {
        return handler;
    }

    public void setHandler(TransferHandler handler) {
        this.handler = handler;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    /**
     * Both counters accumulate across calls and are not reset by close.
     */
    public void addBytesSent(long byteSent) {
        this.bytesSent += byteSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void addBytesReceived(long byteReceived) {
        this.bytesReceived += byteReceived;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    // for uploads
    TransferContext(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    // ready for a new file - discard previous transfer data
    public void close() {
        // Output is flushed even when the stream is not closed here; IOExceptions from flush and
        // close are ignored so cleanup always reaches the end.
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException e) {
            }

            if (closeStreams) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            outputStream = null;
        }

        if (inputStream != null) {
            if (closeStreams) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            inputStream = null;
        }

        ready = true;
    }

    // for downloads
    public void openForDownload(String localFile, boolean overwrite) throws CodecException {
        // An empty path opens no stream but still records the path and marks the context busy.
        if (localFile.length() > 0) {
            File f = new File(localFile);

            // A non-zero startByte means a resumed download, so the file may exist without
            // overwrite, and it must exist.
            if (!overwrite && f.exists() && (startByte == 0)) {
                throw new CodecException(1108, "Cannot download file: LocalFile exists and Overwrite is set to false.");
            }

            if ((startByte > 0) && !f.exists()) {
                throw new CodecException(1107, "Cannot download file: LocalFile does not exist and StartByte > 0");
            }

            try {
                // Append mode is used unless overwriting from byte 0: overwrite with startByte 0
                // truncates, overwrite with startByte 500 appends, and without overwrite the file
                // is new and is appended to.
                outputStream = new BufferedOutputStream(new FileOutputStream(localFile, !overwrite || (startByte > 0)));
            } catch (IOException ex) {
                throw new CodecException(306, "Cannot create file: " + ex.getMessage());
            }
        }

        localFilePath = localFile;
        closeStreams = true;
        ready = false;
    }

    // for uploads
    // values[0] = size (long)
    public static InputStream openForUpload(String localFile, long[] values, long uploadStartByte) throws CodecException {
        // Static, so it changes no context fields, and the caller owns the returned stream.
        InputStream inputStream = null;

        // file name or upload stream is required for uploading data
        if (localFile.length() == 0) {
            throw new CodecException(1107, "You must set LocalFile or UploadStream before attempting to upload.");
        }

        File f = new File(localFile);

        if (!f.exists()) {
            throw new CodecException(1107, "Cannot upload file: LocalFile does not exist.");
        }

        // values[0] receives the whole file length, not the part after uploadStartByte: a
        // 10000-byte file started at 4000 still reports 10000.
        values[0] = f.length();

        try {
            inputStream = new FileInputStream(localFile);
        } catch (IOException ex) {
            throw new CodecException(303, "Cannot open LocalFile: " + ex.getMessage());
        }

        if (uploadStartByte > 0) {
            try {
                inputStream.skip(uploadStartByte);
            } catch (IOException ex) {
                throw new CodecException(303, "Cannot seek into LocalFile: " + ex.getMessage());
            }
        }

        return inputStream;
    }

    public void useOutputStream(OutputStream s, boolean takeControl) {
        // switch out files for streams
        ready = false;

        outputStream = s;
        closeStreams = takeControl;
    }

    public void useInputStream(String filePath, InputStream inputStream, boolean takeControl) {
        // switch out files for streams
        localFilePath = filePath;
        ready = false;

        this.inputStream = inputStream;
        closeStreams = takeControl;
        // endByte is reset to 0 whenever a new input stream is attached.
        endByte = 0;
    }
}
