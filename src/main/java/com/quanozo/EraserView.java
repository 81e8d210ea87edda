package com.quanozo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import lib.eraser.ErasablePicture;

/**
 * Eraser canvas of EraserActivity. The photo is drawn centred in the view, optionally with the suit
 * on top, and edited by brush erase, magic fill (similar-coloured connected region) or brush repair
 * (restores the original). In zoom mode one finger drags and two fingers pinch the drawing. The
 * photo and its undo history are an {@link ErasablePicture}.
 */
public class EraserView extends View {

    public static final int MODE_ERASE = 0;
    public static final int MODE_MAGIC = 1;
    public static final int MODE_REPAIR = 2;
    public static final int MODE_ZOOM = 3;
    public static int currentMode = MODE_MAGIC;

    /**
     * zoomTouch clamps zoom to 1..8, so the drawing never shrinks below its fitted size.
     */
    private static final float MAX_ZOOM = 8f;

    private ErasablePicture picture;
    private final Bitmap suitBitmap;
    private boolean suitVisible;
    /** Where the photo is drawn, in unzoomed view coordinates. */
    private final RectF photoRect;
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private float zoom = 1f;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_MAGIC;
    private int circleSpace, brushSize = 20, threshold = 25;
    private boolean touching;
    /** Brush centre in view coordinates while touching. */
    private float brushX, brushY;
    /** Last brush centre in bitmap coordinates (edit modes) or last focus (zoom mode). */
    private float lastX, lastY;
    private float startSpan, startZoom;

    /**
     * @param photo the photo, already scaled to width x height; the view keeps its own copies
     * @param suit  suit drawn over the photo when visible; may be null
     */
    public EraserView(Context context, Bitmap photo, Bitmap suit, int width, int height,
                      int viewWidth, int viewHeight) {
        super(context);
        suitBitmap = suit;
        // Centres the photo; e.g. a 900-wide photo in a 1080-wide view starts at left 90.
        float left = (viewWidth - width) / 2f, top = (viewHeight - height) / 2f;
        photoRect = new RectF(left, top, left + width, top + height);
        picture = new ErasablePicture(photo);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2);
        brushPaint.setColor(Color.RED);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** Distance in pixels from the finger up to the brush centre. */
    public void setCircleSpace(int space) {
        circleSpace = space;
    }

    /** Brush diameter in screen pixels (the brush radius is half of it). */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setMagicThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setSuitVisibility(boolean visible) {
        suitVisible = visible;
        invalidate();
    }

    /** Redoes the last magic fill with the current threshold from the state before it (same step). */
    public void refreshMask() {
        if (picture != null) {
            picture.reapplyMagic(threshold);
            invalidate();
        }
    }

    public boolean canUndo() {
        return picture != null && picture.canUndo();
    }

    public boolean canRedo() {
        return picture != null && picture.canRedo();
    }

    public void undo() {
        if (canUndo()) {
            picture.undo();
            invalidate();
        }
    }

    public void redo() {
        if (canRedo()) {
            picture.redo();
            invalidate();
        }
    }

    /** Goes back to the original photo and clears the history. */
    public void reset() {
        if (picture != null) {
            picture.reset();
            invalidate();
        }
    }

    /** Returns the erased photo as a new bitmap of the photo's size (without the suit). */
    public Bitmap getResultBitmap() {
        return picture == null ? null : picture.copy();
    }

    /** Releases the view's own bitmaps (not the suit, which belongs to the caller). */
    public void recycle() {
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (picture == null) {
            return false;
        }
        if (mode == MODE_ZOOM) {
            zoomTouch(event);
            return true;
        }
        brushX = event.getX();
        // The brush sits circleSpace pixels above the finger so the finger does not hide it.
        brushY = event.getY() - circleSpace;
        // Screen -> unzoomed view -> bitmap coordinates.
        zoomMatrix.invert(inverse);
        float[] point = {brushX, brushY};
        inverse.mapPoints(point);
        // Bitmap pixels per unzoomed view pixel, e.g. 1800 / 900 = 2; y uses the same factor,
        // which holds while photoRect keeps the bitmap's aspect ratio.
        float toBitmap = picture.getBitmap().getWidth() / photoRect.width();
        point[0] = (point[0] - photoRect.left) * toBitmap;
        point[1] = (point[1] - photoRect.top) * toBitmap;
        boolean repair = mode == MODE_REPAIR;
        boolean brush = mode == MODE_ERASE || mode == MODE_REPAIR;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (brush) {
                    // Converts screen size to bitmap size: 20 at zoom 2 with toBitmap 2 gives 20.
                    // It is never under 1 pixel, even at high zoom.
                    picture.startStroke(repair, point[0], point[1], Math.max(1f, brushSize * toBitmap / zoom));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (brush) {
                    // Strokes from the previous point so fast moves leave no gaps; the end of each
                    // event, ACTION_DOWN included, sets lastX and lastY.
                    picture.strokeTo(repair, lastX, lastY, point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (brush) {
                    picture.strokeTo(repair, lastX, lastY, point[0], point[1]);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    picture.magicErase((int) point[0], (int) point[1], threshold);
                }
                // The touch may have added a history step, so the activity's buttons are
                // refreshed.
                notifyActivity();
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    /** Drags with the focus of all fingers and pinches with the first two, zoom kept in 1..8. */
    private void zoomTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the leaving finger is still reported; skipping it gives the focus
        // and span of the fingers that stay.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float focusX = 0, focusY = 0;
        float[] first = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            focusX += event.getX(i);
            focusY += event.getY(i);
            if (count < 2) {
                first[count * 2] = event.getX(i);
                first[count * 2 + 1] = event.getY(i);
            }
            count++;
        }
        if (count == 0) {
            return;
        }
        focusX /= count;
        focusY /= count;
        float span = count > 1 ? (float) Math.hypot(first[2] - first[0], first[3] - first[1]) : 0;
        if (action == MotionEvent.ACTION_MOVE) {
            zoomMatrix.postTranslate(focusX - lastX, focusY - lastY);
            if (count > 1 && startSpan > 0) {
                // Relative to the gesture's starting span and zoom rather than the last event, so
                // rounding does not build up; e.g. zoom 2 with the span doubled gives 4.
                float target = Math.max(1f, Math.min(MAX_ZOOM, startZoom * span / startSpan));
                // Scales by the change only, about the focus, so the point under the fingers stays
                // put.
                zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
                zoom = target;
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // Re-baselined whenever a finger lands or lifts, so the next move jumps neither the
            // zoom nor, through lastX and lastY, the position.
            startSpan = span;
            startZoom = zoom;
        }
        lastX = focusX;
        lastY = focusY;
    }

    /** Lets the activity enable or disable its undo and redo buttons. */
    private void notifyActivity() {
        // Only an EraserActivity host is told.
        if (getContext() instanceof EraserActivity) {
            EraserActivity activity = (EraserActivity) getContext();
            activity.updateUndoButton();
            activity.updateRedoButton();
        }
    }

    /** Draws photo and suit through the zoom matrix, then the brush indicator in screen pixels. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null) {
            return;
        }
        canvas.save();
        canvas.concat(zoomMatrix);
        canvas.drawBitmap(picture.getBitmap(), null, photoRect, bitmapPaint);
        if (suitVisible && suitBitmap != null && !suitBitmap.isRecycled()) {
            canvas.drawBitmap(suitBitmap, null, photoRect, bitmapPaint);
        }
        // Restored before the brush indicator so it keeps its screen size at any zoom.
        canvas.restore();
        if (touching && mode != MODE_ZOOM) {
            // Magic mode shows only the centre dot, as it has no brush size.
            if (mode != MODE_MAGIC) {
                canvas.drawCircle(brushX, brushY, brushSize / 2f, brushPaint);
            }
            canvas.drawCircle(brushX, brushY, 3, brushPaint);
        }
    }
}
