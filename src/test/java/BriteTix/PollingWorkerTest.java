package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class PollingWorkerTest {
    static class Recorder extends PollingWorker {
        final List<String> calls = new CopyOnWriteArrayList<>();

        Recorder(String name, Vector queue) {
            super("worker", name, queue);
        }

        protected void onStart() { calls.add("start"); }

        protected void processItem(int code, String text, boolean last) { calls.add(code + text + (last ? "!" : "")); }

        protected void onStop() { calls.add("stop"); }
    }

    @Test
    void drainsInBatchesFlagsTheLastAndStopsWhenIdle() throws Exception {
        Vector queue = new Vector();
        queue.add(new QueuedItem(1, "a"));
        queue.add(new QueuedItem(2, "b"));
        Recorder worker = new Recorder("w", queue);
        Thread thread = new Thread(worker);
        long start = System.currentTimeMillis();
        thread.start();
        Thread.sleep(300);
        synchronized (queue) {
            queue.add(new QueuedItem(3, "c"));
            queue.notifyAll();
        }
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(List.of("start", "1a", "2b!", "3c!", "stop"), worker.calls);
    }

    @Test
    void stopEndsAfterTheQueueIsDrainedAndAnEmptyNameEndsAtOnce() throws Exception {
        Vector queue = new Vector();
        Recorder worker = new Recorder("w", queue);
        Thread thread = new Thread(worker);
        thread.start();
        Thread.sleep(200);
        synchronized (queue) {
            queue.add(new QueuedItem(4, "d"));
            worker.stop();
        }
        thread.join(1500);
        assertFalse(thread.isAlive());
        assertEquals(List.of("start", "4d!", "stop"), worker.calls);

        Recorder unnamed = new Recorder("", new Vector());
        unnamed.run();
        assertEquals(List.of(), unnamed.calls);
    }
}
