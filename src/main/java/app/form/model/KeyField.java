/*
 * Describes one key field by name, call flag and display name, and tells registered listeners when
 * one of its properties changes.
 */
package app.form.model;

import app.signature.PropertyChangeNotifier;
import app.signature.PropertyChangedDispatcher;
import app.signature.PropertyListener;

import java.beans.PropertyChangeEvent;

public class KeyField implements PropertyChangeNotifier {
   public String name;
   public boolean isCall;
   public String displayName;


   /**
    * Equality uses only name, so key fields sharing a name but differing in isCall or displayName
    * are equal. A non-KeyField argument throws ClassCastException and a null name throws
    * NullPointerException.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == null) return false;
      KeyField other = (KeyField) obj;
      return other.name.equals(name);
   }

   @Override
   public int hashCode() {
      return name.hashCode();
   }

   public PropertyChangedDispatcher support = new PropertyChangedDispatcher();

   /**
    * Sends an event carrying only the property name, with null old and new values, and only when
    * listeners exist.
    */
   public final void fireChange( String property_name) {
      if (support.hasListeners())
         support.dispatch( new PropertyChangeEvent(this,property_name,null,null));
   }

   @Override
   public void addListener(PropertyListener listener) {
      support.listeners.add(listener);
   }

   @Override
   public void removeListener(PropertyListener listener) {
      support.listeners.remove(listener);
   }
}
