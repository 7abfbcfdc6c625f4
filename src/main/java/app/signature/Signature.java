/*
 * Holds a handwritten signature as strokes of integer points inside a box of width by height. It
 * can draw itself to a bitmap and convert to and from a compact byte form, sent as Base64 through
 * toString. toBytes crops the points to their bounding box and pads that box to a 3:1 shape. If
 * the box is then wider than 600, it scales the points to 600 by 200. The string constructor reads
 * a header of three shorts (width, height, stroke count), then for each stroke a point count and
 * its coordinates. Each x is read as a byte when the width is under 256, and each y when the
 * height is under 256, and as a short otherwise.
 */
package app.signature;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Base64;

import app.util.AppFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Signature {
    public short width;
    public short height;
    /**
     * Strokes are drawn and written in list order, and each one is a separate pen-down run of
     * points.
     */
    public List<Stroke> strokes = new ArrayList();

    public Signature() {
    }

    public Bitmap render(int lineColor, int bkgColor, int brushWidth) {
        // The bitmap takes its size from width and height, so these must be positive before render
        // is called.
        Bitmap bmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas g = new Canvas(bmp);
        g.drawColor(bkgColor);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setColor(lineColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth((float) brushWidth);
        for (Stroke l : this.strokes) {
            // Strokes with fewer than two points make no path and are not drawn.
            if (l.pointCount() > 1) {
                Path path = new Path();
                Iterator<Point> points = l.iterator();
                Point last = (Point) points.next();
                path.moveTo((float) last.x, (float) last.y);
                while (points.hasNext()) {
                    Point p2 = (Point) points.next();
                    // Each step bends toward the previous point and ends at the midpoint between
                    // it and the next point, which smooths the corners. For example, with last
                    // (0,0) and next (10,4), the curve ends at (5,2), using integer division.
                    path.quadTo((float) last.x, (float) last.y, (float) ((last.x + p2.x) / 2), (float) ((last.y + p2.y) / 2));
                    last = p2;
                }
                g.drawPath(path, p);
            }
        }
        return bmp;
    }

    public Signature(String str) {
        byte[] content;
        try {
            // Text that is not valid Base64 surfaces as an IllegalArgumentException with a generic
            // message.
            content = Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e4) {
            throw new IllegalArgumentException("Invalid string format for Signature");
        }
        DataReader reader = new DataReader(new ByteArrayInputStream(content));
        try {
            this.width = reader.readShort();
            this.height = reader.readShort();
            short loops = reader.readShort();
            for (int i = 0; i < loops; i++) {
                Stroke l = new Stroke();
                short points = reader.readShort();
                // Masking with 255 reads the byte as unsigned, so a stored byte of -56 becomes
                // 200.
                int x = this.width < (short) 256 ? reader.readByte() & 255 : reader.readShort();
                int y = this.height < (short) 256 ? reader.readByte() & 255 : reader.readShort();
                l.points.add(new Point(x, y));
                // The first point is read before the loop, so a stored count of 0 or 1 still
                // yields a stroke with one point.
                for (int j = 1; j < points; j++) {
                    int x2 = this.width < (short) 256 ? reader.readByte() & 255 : reader.readShort();
                    int y2 = this.height < (short) 256 ? reader.readByte() & 255 : reader.readShort();
                    l.points.add(new Point(x2, y2));
                }
                this.strokes.add(l);
            }
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException("Invalid string format for Signature", e);
        } catch (IOException e2) {
            throw new IllegalArgumentException("Invalid string format for Signature", e2);
        } finally {
            try {
                reader.stream.close();
            } catch (IOException e3) {
            }
        }
    }

    @Override
    public String toString() {
        // This gives the Base64 form of toBytes, which is the text the string constructor takes.
        return Base64.encodeToString(toBytes(), Base64.DEFAULT);
    }

    public byte[] toBytes() {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        try {
            // The extremes start at the opposite limits, so the first point sets all four bounds.
            short leftPos = Short.MAX_VALUE;
            short topPos = Short.MAX_VALUE;
            short rightPos = Short.MIN_VALUE;
            short bottomPos = Short.MIN_VALUE;
            for (Stroke l : this.strokes) {
                for (Point p : l.points) {
                    if (p.x < leftPos) {
                        leftPos = (short) p.x;
                    }
                    if (p.x > rightPos) {
                        rightPos = (short) p.x;
                    }
                    if (p.y < topPos) {
                        topPos = (short) p.y;
                    }
                    if (p.y > bottomPos) {
                        bottomPos = (short) p.y;
                    }
                }
            }
            short newWidth = (short) (rightPos - leftPos);
            short newHeight = (short) (bottomPos - topPos);
            // Pad the bounding box to a 3:1 aspect ratio
            if (newHeight * 3 < newWidth) {
                topPos = (short) (topPos - (newWidth / 3 - newHeight) / 2);
                bottomPos = (short) (bottomPos + (newWidth / 3 - newHeight) / 2);
            } else {
                leftPos = (short) (leftPos - (newHeight * 3 - newWidth) / 2);
                rightPos = (short) (rightPos + (newHeight * 3 - newWidth) / 2);
            }
            // The sizes are measured again after padding, and the padded left and top become the
            // origin for the offsets written below.
            newWidth = (short) (rightPos - leftPos);
            newHeight = (short) (bottomPos - topPos);
            // Wide boxes are written with a fixed 600 by 200 header, and every point is scaled to
            // fit it.
            if (newWidth > 600) {
                ms.write(AppFiles.shortToBytes((short) 600));
                ms.write(AppFiles.shortToBytes((short) 200));
                ms.write(AppFiles.shortToBytes((short) this.strokes.size()));
                for (Stroke l2 : this.strokes) {
                    // Each stroke writes its point count ahead of its points, which is the order
                    // the string constructor reads them in.
                    ms.write(AppFiles.shortToBytes(l2.pointCount()));
                    for (Point p2 : l2) {
                        // For example, an x offset of 400 in a padded width of 800 becomes
                        // 400*600/800 = 300, written as a short.
                        ms.write(AppFiles.shortToBytes((short) ((((p2.x - leftPos) * 600) / newWidth) & 65535)));
                        // For example, a y offset of 150 in a padded height of 300 becomes 100,
                        // which fits in one unsigned byte.
                        ms.write((byte) ((((p2.y - topPos) * 200) / newHeight) & 255));
                    }
                }
            } else {
                // Narrower boxes are stored unscaled, as offsets from the padded left and top.
                ms.write(AppFiles.shortToBytes(newWidth));
                ms.write(AppFiles.shortToBytes(newHeight));
                ms.write(AppFiles.shortToBytes((short) this.strokes.size()));
                for (Stroke l22 : this.strokes) {
                    ms.write(AppFiles.shortToBytes(l22.pointCount()));
                    for (Point p22 : l22) {
                        // An x offset takes one byte only when the width is under 256, the same
                        // test the string constructor makes for width.
                        if (newWidth < 256) {
                            ms.write((byte) ((p22.x - leftPos) & 255));
                        } else {
                            ms.write(AppFiles.shortToBytes((short) (p22.x - leftPos)));
                        }
                        // The y offset is written as its low 8 bits in one byte.
                        ms.write((byte) ((p22.y - topPos) & 255));
                    }
                }
            }
            return ms.toByteArray();
        } catch (IOException e2) {
            return new byte[0];
        } finally {
            try {
                ms.close();
            } catch (IOException e) {
            }
        }
    }
}
