package BriteTix;

/** How a statement holds its rows: on disk or not, where, in pages of what size, encrypted, streamed, threads. */
class StatementOptions {
    /** The options of a statement that sets none: rows in memory; on disk, in java.io.tmpdir, encrypted. */
    static final StatementOptions DEFAULT = new StatementOptions(false, null, 500, true, false, false);

    private final boolean diskBuffered;
    private final String tempDirectory;
    private final int pageSize;
    private final boolean encrypted;
    private final boolean streaming;
    private final boolean adaptiveThreads;

    StatementOptions(boolean diskBuffered, String tempDirectory, int pageSize, boolean encrypted, boolean streaming, boolean adaptiveThreads) {
        this.diskBuffered = diskBuffered;
        this.tempDirectory = tempDirectory;
        this.pageSize = pageSize;
        this.encrypted = encrypted;
        this.streaming = streaming;
        this.adaptiveThreads = adaptiveThreads;
    }

    boolean isDiskBuffered() {
        return diskBuffered;
    }

    /** The folder of the disk buffers; unset, java.io.tmpdir as it is now. */
    String getTempDirectory() {
        return tempDirectory != null ? tempDirectory : System.getProperty("java.io.tmpdir");
    }

    int getPageSize() {
        return pageSize;
    }

    boolean isEncrypted() {
        return encrypted;
    }

    boolean isStreaming() {
        return streaming;
    }

    boolean isAdaptiveThreads() {
        return adaptiveThreads;
    }
}
