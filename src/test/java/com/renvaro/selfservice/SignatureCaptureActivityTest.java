/*
 * Draws one stroke on the signature pad with synthetic touch events, saves it, and decodes the
 * returned bytes with Signature to count the strokes and points.
 */
package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.MotionEvent;

import com.renvaro.android.views.SignatureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.signature.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureCaptureActivityTest
{
    /**
     * Builds a MotionEvent with zero down time, event time and meta state, and dispatches it
     * straight to the view, so no window input path is involved.
     */
    private static void touch(SignatureView view, int action, float x, float y)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A signature drawn on the pad and saved comes back as bytes holding the stroke drawn. */
    @Test
    public void savedSignatureReturnsItsBytes()
    {
        // The background text is only a required extra here. The test does not check it.
        SignatureCaptureActivity activity = Robolectric.buildActivity(SignatureCaptureActivity.class,
                new Intent().putExtra("BackgroundText", "Sign here")).setup().get();
        SignatureView pad = activity.signatureView;
        // Gives the pad a 600 by 200 frame so every touch point, from (10, 20) to (120, 90), lies
        // inside it.
        pad.layout(0, 0, 600, 200);
        // Save stays disabled until something has been drawn.
        assertFalse(activity.saveButton.isEnabled());

        touch(pad, MotionEvent.ACTION_DOWN, 10, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 90);
        // One down, two moves and one up make four points. The up counts as a point even though it
        // repeats the last move's position.
        touch(pad, MotionEvent.ACTION_UP, 120, 90);
        assertTrue(activity.saveButton.isEnabled());
        activity.saveButton.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] bytes = shadowOf(activity).getResultIntent().getByteArrayExtra("Signature");
        // Signature takes a Base64 string, so the returned bytes are encoded again before parsing.
        Signature signature = new Signature(Base64.encodeToString(bytes, Base64.DEFAULT));
        assertEquals(1, signature.strokes.size());
        assertEquals(4, signature.strokes.get(0).points.size());
    }
}
