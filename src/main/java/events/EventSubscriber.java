package events;

/** Receives the events of one type that an {@link EventBus} delivers. */
public interface EventSubscriber<T> {

    void handle(Event<T> event);
}
