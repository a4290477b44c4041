package BriteTix;

public class SlidingWindow
{

	/**
	 * Fast 16-byte source copies require a distance of at least 16 plus this value.
	 */
	static int minLength = 5;
	static int extraLength = 10;    // spare room needed for the plain forward copy

    private long readPos = 0;
    private long startPos;
    private long writePos;
    private long limit;

    ByteList buffer = new ByteList();

    public SlidingWindow()
    {
        startPos = 0;
        writePos = 0;
    }

    /// <summary> Sets how many more bytes may be written </summary>
    public void reserve(long count)
    {
        // Limit is absolute: after writing 100 bytes, reserve(20) allows writes up to position
        // 120.
        this.limit = this.writePos + count;
    }

    /// <summary> How many bytes can be read </summary>
    public int available()
    {
        // The cast assumes fewer than 2^31 unread bytes.
        return (int) (writePos - readPos);
    }

    /// <summary> Read up to count bytes from the buffer into dst</summary>
    public int read(byte[] dst, int start, int count)
    {
        int end = (int) (readPos + count);

        if (end > writePos)
            end = (int) writePos;

        // Copies at most count bytes, fewer when the written data ends sooner.
        byte[] result = buffer.copyRange((int) readPos, end);
        System.arraycopy(result, 0, dst, start, result.length);
        readPos += result.length;

        return result.length;
    }

    /// <summary>
    /// Add bytes to the sliding window
    /// </summary>
    /// <returns>
    /// true if the bytes were successfully added to the buffer, false if they cannot be added
    /// </returns>
    public boolean write(byte[] data, int start, int len)
    {
        int pos = (int) writePos;
        // Rejects the whole write rather than writing a part of it.
        if (limit - pos < len)
            return false;

        writeAt(pos, data, start, len);
        writePos = pos + len;

        return true;
    }

    private static void copyBytes(byte[] src, int srcStart, byte[] dst, int dstStart, int len)
    {
        for (int i = 0; i < len; i++)
            dst[dstStart + i] = src[srcStart + i];
    }

    private void writeAt(int pos, byte[] data, int start, int len)
    {
        for (int i = 0; i < len; i++)
        {
            byte b = data[start + i];
            int j = pos + i;
            // Appends past the current end and overwrites within it, so rewriting earlier
            // positions keeps the size.
            if (j >= buffer.size())
                buffer.add(b);
            else
                buffer.getBuffer()[j] = b;
        }
    }

    /// <summary>
    ///     Copies len bytes found distance bytes back from the write position to the write position.
    /// </summary>
    /// <returns>false if the distance reaches before the start or the limit leaves no room</returns>
    public boolean tryCopyMatch(int distance, int len)
    {
        int pos = (int) writePos;

        long maxLen = this.limit - pos;

        assert pos >= startPos;

        // Fails when the distance reaches before startPos, for example distance 5 with only 4
        // bytes written.
        if (pos - startPos <= distance - 1)
            return false;

        // Copies 16 bytes in two 8-byte blocks whatever len is, but advances only by len; the
        // extra bytes are overwritten by later writes.
        if (len <= 16 && distance >= 8 && maxLen >= 16)
        {
            byte[] write = new byte[8];
            copy8(buffer.getBuffer(), pos - distance, write, 0);   
            writeAt(pos, write, 0, write.length);
            copy8(buffer.getBuffer(), pos - distance + 8, write, 0);
            writeAt(pos + 8, write, 0, write.length);
        }
        else
        {
            byte[] data = buffer.getBuffer();

            // enlarge array if needed
            int size = (pos + len - buffer.size());
            if (size > 0)
            {
                buffer.addAll(new byte[size]);
                data = buffer.getBuffer();
            }

            // With room to spare a plain forward copy is used; near the limit it first checks len
            // fits.
            if (maxLen >= len + extraLength)
                copyBytes(data, pos - distance, data, pos, len);
            else
            {
                if (maxLen < len)
                {
                    return false; // max length reached
                }
                // Copies byte by byte, so overlapping copies with a distance below len repeat the
                // earlier bytes.
                copyLoop(data, pos - distance, data, pos, len);
            }
        }

        this.writePos = pos + len;

        return true;
    }

    static void copyLoop(byte[] src, int srcStart, byte[] dst, int dstStart, int len)
    {
        // len must be positive; the do-while always copies at least one byte.
        assert len > 0;
        do
        {
            dst[dstStart++] = src[srcStart++];
        } while (--len > 0);
    }

    

    public boolean tryCopyFast(byte[] data, int start, int distance, int len)
    {
        int pos = (int) writePos;

        long maxLen = this.limit - pos;

        // Returns false without writing when the fast path does not apply, leaving the caller to
        // copy another way.
        if (len <= 16 && distance >= 16 + minLength && maxLen >= 16)
        {
            byte[] write = new byte[8];
            copy8(data, start, write, 0);
            writeAt(pos, write, 0, write.length);

            copy8(data, start + 8, write, 0);
            writeAt(pos + 8, write, 0, write.length);

            this.writePos = pos + len;

            return true;
        }
        return false;
    }

    private static void copy8(byte[] buffer, int src, byte[] result, int dst)
    {
        System.arraycopy(buffer, src, result, dst, 8);
    }

    
}
