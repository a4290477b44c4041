/*
 * Drains a Vector of QueuedItems that other threads fill, passing each item to processItem, with
 * onStart before the loop and onStop after it. Each pass takes and clears the whole queue under
 * its lock. The loop ends after more than two seconds with nothing queued, or once stop() has been
 * seen and a later pass has finished. An empty name ends run at once, without onStart or onStop.
 */
package BriteTix;

import java.util.Calendar;
import java.util.Vector;

abstract class PollingWorker implements Runnable
{
    protected static Object lock;
    protected String name;
    private Vector queue;
    /**
     * Set by stop() and again when run ends.
     */
    private boolean stopped;
    private String threadName;
    
    public PollingWorker(final String threadName, final String name, final Vector queue) {
        this.threadName = threadName;
        this.name = name;
        this.queue = queue;
        this.stopped = false;
    }
    
    @Override
    public void run() {
        // Any stop() call made before run starts is discarded here.
        this.stopped = false;
        if (StringUtil.isEmpty(this.name)) {
            this.stopped = true;
            return;
        }
        try {
            this.onStart();
            // This local flag records that the stop request was seen at the start of a pass; the
            // exit check below needs both flags.
            boolean stopped = false;
            // The idle deadline starts two seconds after onStart and moves forward after every
            // pass that found items.
            long n = now() + 2000L;
            while (true) {
                if (this.stopped) {
                    stopped = true;
                }
                Vector clone;
                synchronized (this.queue) {
                    // Copying and clearing under the lock lets producers keep adding while the
                    // items are processed outside it.
                    clone = (Vector)this.queue.clone();
                    this.queue.clear();
                }
                final int size = clone.size();
                // idle for more than two seconds with nothing queued
                if (now() > n && size == 0) {
                    break;
                }
                for (int i = 0; i < size; ++i) {
                    final QueuedItem item = (QueuedItem)clone.get(i);
                    try {
                        // last is true only for the final item of a batch; a batch of 3 gives
                        // false, false, true. A failing item is handled and the rest still run.
                        this.processItem(item.getCode(), item.getText(), i == size - 1);
                    }
                    catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                    }
                }
                synchronized (this.queue) {
                    // leave only after a pass begun after the stop request has drained the queue
                    if (this.stopped && stopped) {
                        break;
                    }
                    if (size == 0) {
                        // Waits up to 100 ms, or less if another thread notifies the queue's
                        // monitor.
                        waitFor(this.queue, 100);
                    }
                    else {
                        n = now() + 2000L;
                    }
                }
            }
        }
        catch (Exception ex) {}
        finally {
            try {
                this.onStop();
                this.stopped = true;
            }
            catch (Exception ex2) {}
        }
    }
    
    public void stop() {
        this.stopped = true;
    }
    
    protected abstract void onStart() throws Exception;
    
    protected abstract void processItem(final int code, final String text, final boolean last) throws Exception;
    
    protected abstract void onStop() throws Exception;
    
    protected String getThreadName() {
        return this.threadName;
    }
    
    /**
     * The caller must hold o's monitor, as Object.wait requires; an interrupt is handled and the
     * method returns.
     */
    private static void waitFor(final Object o, final int n) {
        try {
            o.wait(n);
        }
        catch (InterruptedException ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }
    
    static {
        PollingWorker.lock = new Object();
    }
}
