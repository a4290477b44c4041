package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class EventQueuePumpTest {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void pumpsPendingEventsDuringABlockingCallOnTheDispatchThread() throws Exception {
        UiHost host = new UiHost() {
            public void setPumpingEnabled(boolean enabled) { fail("there is an event queue"); }
            public boolean requiresOwnQueue() { return false; }
            public void afterDispatch() {}
        };
        AtomicBoolean ran = new AtomicBoolean();
        AtomicBoolean ranDuringCall = new AtomicBoolean();
        EventQueue.invokeAndWait(() -> {
            EventQueuePump.pumpEvents(host);
            assertTrue(EventQueuePump.eventQueue instanceof PumpEventQueue);
            EventQueue.invokeLater(() -> ran.set(true));
            // the blocking call pumps while it waits; the event runs inside it
            EventQueuePump.pumpEvents(host);
            ranDuringCall.set(ran.get());
            // nothing pending: a wakeup is posted and the call returns
            EventQueuePump.pumpEvents(host);
        });
        assertTrue(ranDuringCall.get());
    }
}
