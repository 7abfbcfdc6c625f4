/*
 * Rebuilds a RemoteMessage from a safe-parcel stream by scanning its fields until the header's end
 * position. Only the bundle field is kept. Unknown fields are skipped so newer writers stay
 * readable.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.messaging.RemoteMessage;

public final class BundleCreator 
implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reads the object header and returns the parcel position where this object's data ends,
        // which bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header  = parcel.readInt();
            // Only field 2 (the bundle) is read; any other field is skipped.
            if ((0xFFFF & header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
                continue;
            }
            // If field 2 appears more than once, the last one wins; if it never appears, the
            // message is built with a null bundle.
            bundle = SafeParcelReader.createBundle(parcel, header);
        }
        // Checks that reading stopped exactly at the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RemoteMessage(bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RemoteMessage[size];
    }
}
