package BriteTix;

/**
 * The program whose user interface must stay alive while it waits on a blocking call; EventQueuePump asks it how
 * to pump and tells it what happened.
 */
interface UiHost
{
    /**
     * How events are pumped, from the system property BriteTix.pumpMode: 1 dispatches one event at a time by hand
     * from the system queue, anything else (the default, 0) dispatches them through a pushed queue.
     */
    static int getPumpMode()
    {
        return Integer.getInteger("BriteTix.pumpMode", 0);
    }

    /** Told false when there is no event queue to pump. */
    void setPumpingEnabled(boolean enabled);

    /** Whether a private queue is pushed even when the call does not come from the dispatch thread. */
    boolean requiresOwnQueue();

    /** Called after each event dispatched by hand. */
    void afterDispatch();
}
