/*
 * Keeps one shared instance whose listener list is copy-on-write, so publish can iterate while
 * listeners add or remove themselves without a ConcurrentModificationException. Every listener
 * gets every event with its data, in registration order, on the publishing thread; filtering by
 * event name is each listener's job.
 */
package app.core.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the web view's events (EVT_WEB_ON_PAGE_STARTED, EVT_WEB_ON_PAGE_FINISHED, EVT_MAILTO_URL,
 * EVT_VND_URL) to the listeners that registered for them.
 */
public class EventBus {

    public interface Listener {
        void onEvent(String event, Object data);
    }

    private static EventBus instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void publish(String event, Object data) {
        for (Listener listener : listeners) {
            listener.onEvent(event, data);
        }
    }
}
