/*
 * Lets a host pump AWT events from its own code, using static state that every host shares. The
 * first call sets up the queue: mode 1 uses the system event queue directly; otherwise, on the
 * dispatch thread or when the host asks for it, a PumpEventQueue is pushed onto the system queue.
 * Later calls in mode 1 dispatch one pending event by hand. In other modes, later calls drain the
 * pushed queue, or post a wakeup event when it is empty.
 */
package BriteTix;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventQueuePump
{
    public static EventQueue eventQueue;
    public static Thread dispatchThread;
    public static int mode;
    private static final AWTEvent wakeupEvent;
    
    static {
        EventQueuePump.eventQueue = null;
        EventQueuePump.dispatchThread = null;
        EventQueuePump.mode = UiHost.getPumpMode();
        wakeupEvent = new WakeupEvent();
    }
    
    public static void pumpEvents(final UiHost host) {
        if (EventQueuePump.eventQueue == null) {
            EventQueue systemEventQueue = null;
            try {
                // Any failure to get the system queue is swallowed, and a null queue turns the
                // host's pumping off.
                systemEventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            }
            catch (Throwable t) {}
            if (systemEventQueue == null) {
                host.setPumpingEnabled(false);
                return;
            }
            if (EventQueuePump.mode == 1) {
                EventQueuePump.eventQueue = systemEventQueue;
            }
            else {
                if (EventQueue.isDispatchThread()) {
                    // The dispatch thread is recorded only when setup happens on it.
                    EventQueuePump.dispatchThread = Thread.currentThread();
                }
                // If none of these conditions hold, eventQueue stays null and setup is tried again
                // on the next call.
                if (host.requiresOwnQueue() || EventQueuePump.dispatchThread != null || EventQueue.isDispatchThread()) {
                    EventQueuePump.eventQueue = new PumpEventQueue();
                    systemEventQueue.push(EventQueuePump.eventQueue);
                }
            }
        }
        else if (EventQueuePump.mode == 1) {
            // dispatch a single pending event by hand
            if (EventQueuePump.eventQueue.peekEvent() != null) {
                try {
                    // An event whose source is neither a Component nor a MenuComponent is removed
                    // without being dispatched. Exceptions are swallowed, and afterDispatch runs
                    // in every case.
                    final AWTEvent nextEvent = EventQueuePump.eventQueue.getNextEvent();
                    final Object source = nextEvent.getSource();
                    if (source instanceof Component) {
                        ((Component)source).dispatchEvent(nextEvent);
                    }
                    else if (source instanceof MenuComponent) {
                        ((MenuComponent)source).dispatchEvent(nextEvent);
                    }
                }
                catch (Throwable t2) {}
                finally {
                    host.afterDispatch();
                }
            }
        }
        else if (EventQueuePump.dispatchThread != null || EventQueue.isDispatchThread()) {
            try {
                // Events posted while dispatching are drained in the same call, because peekEvent
                // is checked again after each event.
                if (EventQueuePump.eventQueue.peekEvent() != null) {
                    while (EventQueuePump.eventQueue.peekEvent() != null) {
                        ((PumpEventQueue)EventQueuePump.eventQueue).dispatchEvent(EventQueuePump.eventQueue.getNextEvent());
                    }
                }
                else {
                    // Posting the wakeup event to an empty queue leaves it with a pending event
                    // for the next call.
                    EventQueuePump.eventQueue.postEvent(EventQueuePump.wakeupEvent);
                }
            }
            catch (Throwable t3) {}
        }
    }
}
