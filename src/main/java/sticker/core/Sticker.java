package sticker.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something the sticker view draws and moves; its matrix maps the sticker's own bounds
 * (0, 0, getWidth(), getHeight()) to view coordinates, holding position, scale and rotation.
 */
public abstract class Sticker {

    /**
     * Returned by reference: callers move the sticker by changing this matrix in place.
     */
    private final Matrix matrix = new Matrix();
    private boolean flipped;

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** Draws the sticker in view coordinates, applying its matrix. */
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The bound corners in view coordinates as x, y pairs: top-left, top-right, bottom-right,
     * bottom-left as seen. A flip mirrors the matrix, so the local left and right corners are
     * swapped back to keep that order.
     */
    public float[] getMappedCorners() {
        float w = getWidth();
        float h = getHeight();
        // Example for a 100x50 sticker: unflipped, the first point is (0, 0); flipped, it is (100,
        // 0), which the mirrored matrix shows at the left.
        float[] pts = flipped
                ? new float[]{w, 0, 0, 0, 0, h, w, h}
                : new float[]{0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    public PointF getMappedCenter() {
        // Example: a 100x50 sticker has local centre (50, 25) before mapping.
        float[] pt = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    /** Whether the view point (x, y) lies inside the bounds, tested through the inverse matrix. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular matrix, such as one scaled to zero, has no inverse. Such a sticker contains
        // no point.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // Edges count as inside.
        return pt[0] >= 0 && pt[0] <= getWidth() && pt[1] >= 0 && pt[1] <= getHeight();
    }
}
