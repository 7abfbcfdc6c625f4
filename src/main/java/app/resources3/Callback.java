/*
 * Declares a single no-argument, no-result hook, onComplete, for implementers to supply.
 */
package app.resources3;

public interface Callback {
    void onComplete();
}
