package app.signature;

/**
 * Raised when the list of discovery services has changed.
 */
public class DiscoveryChangedEvent extends DispatchEvent {
}
