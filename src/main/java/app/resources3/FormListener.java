/*
 * Receives the selection and reset notifications that FormSelectionSource dispatches.
 */
package app.resources3;

public interface FormListener {
    void onFormSelected(String formName);
    void onReset();
}
