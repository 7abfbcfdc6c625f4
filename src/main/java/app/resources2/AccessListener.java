/*
 * Callback interface with a single method that receives a BaseEvent.
 */
package app.resources2;

public interface AccessListener
{
    void onEvent(BaseEvent event);
}
