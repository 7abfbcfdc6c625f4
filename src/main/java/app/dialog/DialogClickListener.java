/*
 * Handles a dialog button click by forwarding the owning fragment, its id and its UUID to
 * DialogRegistry; positive chooses which DialogListener method runs.
 */
package app.dialog;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {
    public final ConfirmDialogFragment owner;
    public final boolean positive;

    public DialogClickListener(ConfirmDialogFragment owner, boolean positive) {
        this.owner = owner;
        this.positive = positive;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfirmDialogFragment confirmDialogFragment = this.owner;
        DialogRegistry.dispatchResult(confirmDialogFragment, confirmDialogFragment.id, confirmDialogFragment.uuid, this.positive);
    }
}
