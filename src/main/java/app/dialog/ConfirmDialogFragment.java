/*
 * Shows a one-button confirmation dialog whose content comes from its arguments bundle. onCreate
 * copies the id, message, title, button text resource and optional registry UUID into fields, and
 * createBuilder turns them into a non-cancelable AlertDialog whose positive button reports back
 * through DialogClickListener. Subclasses extend createBuilder to add buttons.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.ParcelUuid;

import app.util.AppFiles;

import java.util.UUID;

public class ConfirmDialogFragment extends DialogFragment {
    public int buttonText;
    public int id;
    public String message;
    public String title;
    public UUID uuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; uuid stays null when no listener
        // was registered for this dialog.
        ParcelUuid weakUuid = (ParcelUuid) getArguments().getParcelable("uuid");
        if (weakUuid != null) {
            this.uuid = weakUuid.getUuid();
        }
        this.id = getArguments().getInt("id");
        this.message = getArguments().getString("message");
        this.title = getArguments().getString("title");
        this.buttonText = getArguments().getInt("button1Text");
        getArguments().getBoolean("cancellable");
        getArguments().getBoolean("returnToFragment");
    }

    public AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!AppFiles.isNullOrEmpty(this.title)) {
            builder.setTitle(this.title);
        }
        return builder.setMessage(this.message).setCancelable(false).setPositiveButton(this.buttonText, new DialogClickListener(this, true));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder().create();
    }

    @Override
    public void dismiss() {
        // Removing through commitAllowingStateLoss lets dismissal happen after the activity has
        // saved its state without throwing.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
