package app.signature;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One pen stroke of a signature: the points from pen down to pen up, in drawing order.
 */
public class Stroke implements Iterable<Point> {
    public List<Point> points = new ArrayList<>();

    public void addPoint(int x, int y) {
        points.add(new Point(x, y));
    }

    public short pointCount() {
        return (short) points.size();
    }

    @Override
    public Iterator<Point> iterator() {
        return points.iterator();
    }
}
