package BriteTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferTest {
    @TempDir
    Path dir;

    @Test
    void downloadResumesAtStartByte() throws IOException {
        Path file = dir.resolve("report.txt");
        Files.writeString(file, "Hello ");
        TransferContext context = new TransferContext("report.txt", null);
        context.setStartByte(6);
        context.setResumeOffset(6);
        context.openForDownload(file.toString(), true);
        byte[] rest = "World".getBytes(StandardCharsets.US_ASCII);
        context.getOutputStream().write(rest);
        context.addBytesReceived(rest.length);
        context.close();
        assertEquals("Hello World", Files.readString(file));
        assertEquals(context.getResumeOffset() + context.getBytesReceived(), Files.size(file));
    }

    @Test
    void streamTransferWritesFileInDirectory() throws IOException {
        StreamTransfer transfer = new StreamTransfer(1);
        transfer.fileName = "out.bin";
        transfer.open(dir.toString(), null, false);
        transfer.write(new byte[] {1, 2, 3});
        transfer.write(new byte[] {4, 5});
        transfer.close(false);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(dir.resolve("out.bin")));
        assertEquals(5, transfer.getByteCount());
        TransferException e = assertThrows(TransferException.class, () -> transfer.open(dir.toString(), null, false));
        assertEquals(613, e.getCode());
    }

    @Test
    void uploadReadsFileInChunksFromStartByte() throws IOException {
        Path file = dir.resolve("up.txt");
        Files.writeString(file, "0123456789abc");
        long[] values = new long[1];
        StreamTransfer transfer = new StreamTransfer(2);
        transfer.input = TransferContext.openForUpload(file.toString(), values, 3);
        transfer.closeInput = true;
        TransferContext context = new TransferContext("up.txt", null);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        byte[] chunk = new byte[4];
        int len;
        while ((len = transfer.read(chunk)) > 0) {
            sent.write(chunk, 0, len);
            context.addBytesSent(len);
        }
        transfer.close(false);
        assertEquals("3456789abc", sent.toString(StandardCharsets.US_ASCII));
        assertEquals(13, values[0]);
        assertEquals(10, transfer.getByteCount());
        assertEquals(10, context.getBytesSent());
    }

    @Test
    void downloadRefusesToClobberOrResumeWithoutFile() throws IOException {
        Path file = dir.resolve("existing.txt");
        Files.writeString(file, "keep");
        TransferContext fresh = new TransferContext("existing.txt", null);
        assertEquals(1108, assertThrows(CodecException.class, () -> fresh.openForDownload(file.toString(), false)).getCode());

        TransferContext resume = new TransferContext("missing.txt", null);
        resume.setStartByte(4);
        String missing = dir.resolve("missing.txt").toString();
        assertEquals(1107, assertThrows(CodecException.class, () -> resume.openForDownload(missing, true)).getCode());

        fresh.openForDownload(file.toString(), true);
        fresh.getOutputStream().write('x');
        fresh.close();
        assertEquals("x", Files.readString(file));
    }
}
