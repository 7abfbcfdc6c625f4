/*
 * Shows a two-button confirmation dialog for an activity and routes the answer back to it. When
 * the activity implements DialogListener it becomes the listener; createDialog then registers it
 * with DialogRegistry and puts the returned UUID into the fragment arguments.
 * ConfirmDialogFragment reads that UUID back, and DialogClickListener hands it to the registry on
 * a click.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.ParcelUuid;

import java.util.UUID;

public final class DialogHelper {
    public Activity activity;
    public DialogListener listener;

    public DialogHelper(Activity activity2) {
        this.activity = activity2;
        if (activity2 instanceof DialogListener) {
            this.listener = (DialogListener) activity2;
        }
    }

    /**
     * Checked before each step that uses the activity, so a helper without one fails with
     * IllegalStateException rather than a NullPointerException.
     */
    public final void ensureActivity() {
        if (this.activity == null) {
            throw new IllegalStateException("ActivityDialogHelper requires a context");
        }
    }

    public DialogFragment createDialog(int message) {
        ensureActivity();
        String message1 = this.activity.getString(message);
        ensureActivity();
        int yesButtonTextRes = ResourceIds.dialog_yes_button_text;
        int noButtonText = ResourceIds.dialog_no_button_text;
        ensureActivity();
        FragmentManager fragmentManager = this.activity.getFragmentManager();
        DialogFragment dialog = new TwoButtonDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", 0);
        args.putString("title", "");
        args.putString("message", message1);
        args.putBoolean("cancellable", false);
        args.putInt("button1Text", yesButtonTextRes);
        args.putInt("button2Text", noButtonText);
        // A finishing activity gets no dialog and no registration, so callers must handle a null
        // return.
        if (this.activity.isFinishing()) {
            dialog = null;
        } else {
            if (this.listener != null) {
                // Registration happens only when a listener exists; otherwise the arguments carry
                // no uuid and clicks match no registry entry.
                UUID token = DialogRegistry.register(this.listener);
                args.putParcelable("uuid", new ParcelUuid(token));
            }
            dialog.setArguments(args);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            dialog.setCancelable(false);
            ft.add(dialog, "1stTouch_showTwoButtonDialog");
            ft.commitAllowingStateLoss();
        }
        return dialog;
    }

    public static class TwoButtonDialogFragment extends ConfirmDialogFragment {
        public int negativeButtonText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.negativeButtonText = getArguments().getInt("button2Text");
        }

        @Override
        public AlertDialog.Builder createBuilder() {
            AlertDialog.Builder builder = super.createBuilder();
            builder.setNegativeButton(this.negativeButtonText, new DialogClickListener(this, false));
            return builder;
        }
    }

    public static class SimpleDialogFragment extends ConfirmDialogFragment {
    }
}
