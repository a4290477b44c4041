package BriteTix;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/**
 * An event that does nothing when dispatched; posted to wake a dispatch loop that waits for events.
 */
class WakeupEvent extends AWTEvent implements ActiveEvent
{
    private static final Object SOURCE = new Object();

    WakeupEvent()
    {
        super(SOURCE, AWTEvent.RESERVED_ID_MAX + 1);
    }

    @Override
    public void dispatch()
    {
    }
}
