/*
 * Callback interface that receives a java.util.EventObject; EventListenerDispatcher invokes it.
 */
package app.task.requests;

import java.util.EventObject;

public interface EventListener
{
  void onEvent(EventObject e);
}
