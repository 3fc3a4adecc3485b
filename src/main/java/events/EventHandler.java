/*
 * Single callback that receives an Event of any payload type.
 */
package events;

public interface EventHandler {

    void onEvent(Event<?> event);
}
