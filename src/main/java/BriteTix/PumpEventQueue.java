package BriteTix;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * The event queue EventQueuePump pushes, so that it can dispatch the queue's events itself.
 */
class PumpEventQueue extends EventQueue
{
    @Override
    public void dispatchEvent(AWTEvent event)
    {
        super.dispatchEvent(event);
    }
}
