/*
 * Lists the analytics event names; ActivityTracker picks a constant by its declaration position,
 * so reordering these changes which event each tracked activity reports, e.g. index 0 gives
 * v3es_android_activation.
 */
package app.analytics;

public final class EventNames
{
    public enum EventName
    {
        ACTIVATION("v3es_android_activation"),
        SECSCAN("v3es_android_secscan"),
        MANUALSCAN("v3es_android_manualscan"),
        SCHEDULESCAN("v3es_android_schedulescan"),
        REMOTESCAN("v3es_android_remotescan"),
        MANUALUPDATE("v3es_android_manualupdate"),
        REMOTEUPDATE("v3es_android_remoteupdate"),
        AUTOUPDATE("v3es_android_autoupdate");


        private String eventName;

        EventName(String eventName)
        {
            this.eventName = eventName;
        }
        public String getEventName()
        {
            return eventName;
        }
    }
}
