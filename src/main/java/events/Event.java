/*
 * Pairs a payload with the Class object for its type; both are fixed at construction and printed
 * by toString.
 */
package events;

import com.google.firebase.components.Preconditions;

/**
 * Immutable event carrying a typed payload
 *
 * @param <T> type of event payload
 */
public class Event<T> {
    private final Class<T> type;
    private final T payload;

    /**
     * checkNotNull rejects a null type or payload, so neither getter ever returns null.
     */
    public Event(Class<T> type, T payload) {
        this.type = Preconditions.checkNotNull(type);
        this.payload = Preconditions.checkNotNull(payload);
    }

    public T getPayload() {
        return payload;
    }

    public Class<T> getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format("Event{type: %s, payload: %s}", type, payload);
    }
}
