/*
 * Declares the callbacks a dialog host implements; the int is the id taken from the dialog's
 * arguments.
 */
package app.dialog;

import android.app.DialogFragment;

public interface DialogListener {
    void onDialogNegativeClick(DialogFragment dialogFragment, int i);

    void onDialogPositiveClick(DialogFragment dialogFragment, int i);
}
