package app.task;

/**
 * Marker with no methods. TaskEventManager.sendPendingRequest casts it to the activity callback
 * type, so other implementations fail there.
 */
public interface EventCallback
{
}
