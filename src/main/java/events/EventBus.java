/*
 * Registers and removes subscribers per payload Class; a subscriber for any supertype of T may
 * subscribe to T.
 */
package events;

import java.util.concurrent.Executor;

public interface EventBus {

    <T> void subscribeOn(Class<T> type, Executor eventQueue, EventSubscriber<? super T> subscriber);

    <T> void subscribe(Class<T> type, EventSubscriber<? super T> subscriber);

    <T> void unsubscribe(Class<T> type, EventSubscriber<? super T> subscriber);
}
