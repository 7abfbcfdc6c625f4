/*
 * Dialog button handler that only sets the owning ChangePasswordDialog's cancelled flag, which the
 * dialog's OK handler checks before validating any input.
 */
package app.resources3;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final ChangePasswordDialog owner;

    public CancelClickListener(ChangePasswordDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.cancelled = true;
    }
}
