package gecko.geckomagnetics;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

/**
 * Wrapper for {@link EventBus} to allow to add other features to the EventBus used
 * 
 */
public class EventBusWrapper
{
    private final EventBus eb;

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static EventBusWrapper create(String name)
    {
        EventBusWrapper wrapper = new EventBusWrapper(name);
        return wrapper;
    }

    /**
     * Constructs an EventBus instance.
     * 
     */
    private EventBusWrapper(String identifier)
    {
        // The identifier names the bus, and Guava uses it when logging subscriber exceptions.
        eb = new EventBus(identifier);
    }

    /**
     * Registers all subscriber methods on the given object.
     * 
     * @param object object whose subscriber methods should be registered.
     */
    void register(Object object)
    {
        eb.register(object);
    }

    /**
     * Unregisters all subscriber methods on a registered object.
     * 
     * @param object object whose subscriber methods should be unregistered.
     */
    void unregister(Object object)
    {
        eb.unregister(object);
    }

    // Forwards every event that arrives to the wrapped EventBus.
    @Subscribe
    public void listenForAll(Object everyEvent)
    {
        // Re-dispatches to every subscriber registered here; Guava posts a DeadEvent when none
        // takes the event.
        eb.post(everyEvent);
    }
}
