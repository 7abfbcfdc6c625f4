/*
 * Round-trips a three-point Signature through its toString encoding and the decoding constructor,
 * then checks the size and the shifted points.
 */
package app.signature;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A captured signature survives its compact Base64 form, coordinates taken relative to the
 * bounding box.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest
{
    @Test
    public void roundTrip()
    {
        Signature signature = new Signature();
        Stroke stroke = new Stroke();
        // The points span x 10 to 310 and y 10 to 110, so the box is 300 by 100. Each point
        // decodes shifted by (-10, -10): for example, (160, 60) becomes (150, 50).
        stroke.addPoint(10, 10);
        stroke.addPoint(160, 60);
        stroke.addPoint(310, 110);
        signature.strokes.add(stroke);

        Signature decoded = new Signature(signature.toString());

        assertEquals(300, decoded.width);
        assertEquals(100, decoded.height);
        assertEquals(1, decoded.strokes.size());
        assertEquals("[Point(0, 0), Point(150, 50), Point(300, 100)]", decoded.strokes.get(0).points.toString());
    }
}
