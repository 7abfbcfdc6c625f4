package app.signature;

import java.util.EventObject;

/**
 * An event that is built without a source; the event itself stands as its source.
 */
public class DispatchEvent extends EventObject {
    public DispatchEvent() {
        super(DispatchEvent.class);
        this.source = this;
    }
}
