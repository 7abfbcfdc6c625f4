/*
 * Pairs dialog listeners with random UUIDs, holding each listener only through a weak reference so
 * the registry does not keep it alive. register adds an entry and prunes collected ones;
 * dispatchResult delivers a click to the entry with the matching UUID and then drops it, so each
 * registration answers at most one click.
 */
package app.dialog;

import android.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DialogRegistry {
    /**
     * Every access here is synchronized on this list.
     */
    public static final List<Registration> registrations = new ArrayList<>();

    public static class Registration {
        public WeakReference<DialogListener> listener;
        public UUID uuid;

        public Registration(DialogListener listener2) {
            this.listener = new WeakReference<>(listener2);
            this.uuid = UUID.randomUUID();
        }
    }

    public static UUID register(DialogListener listener) {
        UUID uuid;
        synchronized (registrations) {
            Registration reg = new Registration(listener);
            registrations.add(reg);
            removeCollected();
            uuid = reg.uuid;
        }
        return uuid;
    }

    /**
     * Drops entries whose listener has been garbage collected; register calls this after each add.
     */
    public static void removeCollected() {
        synchronized (registrations) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                if (it.next().listener.get() == null) {
                    it.remove();
                }
            }
        }
    }

    public static void dispatchResult(DialogFragment fragment, int requestCode, UUID uuid, boolean positive) {
        // Works on a copy taken under the lock, so listener callbacks run without holding it and
        // may register new dialogs without a concurrent modification of the list being iterated.
        ArrayList<Registration> tmp = new ArrayList<>();
        synchronized (registrations) {
            tmp.addAll(registrations);
        }
        Iterator<Registration> it = tmp.iterator();
        while (it.hasNext()) {
            Registration reg = it.next();
            DialogListener listener = reg.listener.get();
            if (reg.uuid.equals(uuid)) {
                if (listener != null) {
                    if (positive) {
                        listener.onDialogPositiveClick(fragment, requestCode);
                    } else {
                        listener.onDialogNegativeClick(fragment, requestCode);
                    }
                }
                // The entry is removed even when its listener was collected, so a UUID is matched
                // at most once.
                synchronized (registrations) {
                    registrations.remove(reg);
                }
            }
        }
    }
}
