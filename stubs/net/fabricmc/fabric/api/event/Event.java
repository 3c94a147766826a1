// Plain stand-in for the mod loader: a list of listeners the host calls in order; no phases, no invoker factory.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Host side: the listeners, in the order they registered. */
    public List<T> listeners() {
        return listeners;
    }
}
