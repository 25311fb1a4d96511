package app.auth;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's single entry to the default greenrobot EventBus.
 */
public class EventBusHelper {
    private static EventBusHelper instance;

    private final EventBus bus = EventBus.getDefault();

    public static synchronized EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /**
     * Registers only when not yet registered, so a screen resumed twice doesn't throw.
     */
    public void registerSafely(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregisterSafely(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void postSticky(Object event) {
        bus.postSticky(event);
    }
}
