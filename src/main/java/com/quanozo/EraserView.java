package com.quanozo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Eraser canvas of EraserActivity. The photo is drawn centred in the view, optionally with the suit
 * on top, and edited by brush erase, magic fill (similar-coloured connected region) or brush repair
 * (restores the original). In zoom mode one finger drags and two fingers pinch the drawing. Each
 * stroke or fill is one undo step; the history keeps up to {@link #MAX_HISTORY} copies.
 */
public class EraserView extends View {

    public static final int MODE_ERASE = 0;
    public static final int MODE_MAGIC = 1;
    public static final int MODE_REPAIR = 2;
    public static final int MODE_ZOOM = 3;
    public static int currentMode = MODE_MAGIC;

    private static final int MAX_HISTORY = 10;
    private static final float MAX_ZOOM = 8f;

    private Bitmap workBitmap, originalBitmap;
    private Canvas workCanvas;
    private final Bitmap suitBitmap;
    private boolean suitVisible;
    /** Where the photo is drawn, in unzoomed view coordinates. */
    private final RectF photoRect;
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private float zoom = 1f;
    private final ArrayList<Bitmap> undoStates = new ArrayList<>();
    private final ArrayList<Bitmap> redoStates = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint repairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_MAGIC;
    private int circleSpace, brushSize = 20, threshold = 25;
    private boolean touching;
    /** Brush centre in view coordinates while touching. */
    private float brushX, brushY;
    /** Last brush centre in bitmap coordinates (edit modes) or last focus (zoom mode). */
    private float lastX, lastY;
    private float startSpan, startZoom;
    /** Seed of the last magic fill, or -1 when the last edit was not a magic fill. */
    private int magicX = -1, magicY = -1;

    /**
     * @param photo the photo, already scaled to width x height; the view keeps its own copies
     * @param suit  suit drawn over the photo when visible; may be null
     */
    public EraserView(Context context, Bitmap photo, Bitmap suit, int width, int height,
                      int viewWidth, int viewHeight) {
        super(context);
        suitBitmap = suit;
        float left = (viewWidth - width) / 2f, top = (viewHeight - height) / 2f;
        photoRect = new RectF(left, top, left + width, top + height);
        originalBitmap = photo.copy(Bitmap.Config.ARGB_8888, false);
        workBitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        workCanvas = new Canvas(workBitmap);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        repairPaint.set(erasePaint);
        repairPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        repairPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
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
    public void setEraseOffset(int size) {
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
        if (magicX < 0 || undoStates.isEmpty() || workBitmap == null) {
            return;
        }
        Bitmap before = undoStates.get(undoStates.size() - 1);
        int w = before.getWidth(), h = before.getHeight();
        int[] pixels = new int[w * h];
        before.getPixels(pixels, 0, w, 0, 0, w, h);
        floodClear(pixels, w, h, magicX, magicY, threshold);
        workBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    public boolean canUndo() {
        return !undoStates.isEmpty();
    }

    public boolean canRedo() {
        return !redoStates.isEmpty();
    }

    public void undo() {
        if (canUndo() && workBitmap != null) {
            redoStates.add(workBitmap);
            attach(undoStates.remove(undoStates.size() - 1));
        }
    }

    public void redo() {
        if (canRedo() && workBitmap != null) {
            undoStates.add(workBitmap);
            attach(redoStates.remove(redoStates.size() - 1));
        }
    }

    /** Goes back to the original photo and clears the history. */
    public void reset() {
        if (originalBitmap == null) {
            return;
        }
        clear(undoStates);
        clear(redoStates);
        recycle(workBitmap);
        attach(originalBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    private void attach(Bitmap bitmap) {
        workBitmap = bitmap;
        workCanvas = new Canvas(bitmap);
        magicX = -1;
        invalidate();
    }

    /** Returns the erased photo as a new bitmap of the photo's size (without the suit). */
    public Bitmap getResultBitmap() {
        return workBitmap == null ? null : workBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Releases the view's own bitmaps (not the suit, which belongs to the caller). */
    public void recycle() {
        clear(undoStates);
        clear(redoStates);
        recycle(workBitmap);
        recycle(originalBitmap);
        workBitmap = originalBitmap = null;
        workCanvas = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (workBitmap == null) {
            return false;
        }
        if (mode == MODE_ZOOM) {
            zoomTouch(event);
            return true;
        }
        brushX = event.getX();
        brushY = event.getY() - circleSpace;
        // Screen -> unzoomed view -> bitmap coordinates.
        zoomMatrix.invert(inverse);
        float[] point = {brushX, brushY};
        inverse.mapPoints(point);
        float toBitmap = workBitmap.getWidth() / photoRect.width();
        point[0] = (point[0] - photoRect.left) * toBitmap;
        point[1] = (point[1] - photoRect.top) * toBitmap;
        Paint paint = mode == MODE_ERASE ? erasePaint : repairPaint;
        boolean brush = mode == MODE_ERASE || mode == MODE_REPAIR;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (brush) {
                    saveState();
                    paint.setStrokeWidth(Math.max(1f, brushSize * toBitmap / zoom));
                    workCanvas.drawPoint(point[0], point[1], paint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (brush) {
                    workCanvas.drawLine(lastX, lastY, point[0], point[1], paint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (brush) {
                    workCanvas.drawLine(lastX, lastY, point[0], point[1], paint);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    magicErase((int) point[0], (int) point[1]);
                }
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
                float target = Math.max(1f, Math.min(MAX_ZOOM, startZoom * span / startSpan));
                zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
                zoom = target;
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            startSpan = span;
            startZoom = zoom;
        }
        lastX = focusX;
        lastY = focusY;
    }

    /** Clears the region around (x, y) in bitmap coordinates as one undo step, if anything matches. */
    private void magicErase(int x, int y) {
        int w = workBitmap.getWidth(), h = workBitmap.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int[] pixels = new int[w * h];
        workBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (floodClear(pixels, w, h, x, y, threshold)) {
            saveState();
            workBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            magicX = x;
            magicY = y;
        }
    }

    /**
     * Clears (sets to 0) the 4-connected region from (x, y) of non-transparent pixels whose red,
     * green and blue each differ by at most threshold from the seed pixel. Uses an explicit stack.
     * Returns false if the seed is already transparent.
     */
    private static boolean floodClear(int[] pixels, int w, int h, int x, int y, int threshold) {
        int seed = pixels[y * w + x];
        if (Color.alpha(seed) == 0) {
            return false;
        }
        boolean[] queued = new boolean[w * h];
        int[] stack = new int[w * h];
        int size = 0;
        stack[size++] = y * w + x;
        queued[y * w + x] = true;
        while (size > 0) {
            int i = stack[--size];
            pixels[i] = 0;
            int px = i % w, py = i / w;
            if (px > 0 && matches(pixels, queued, i - 1, seed, threshold)) {
                stack[size++] = i - 1;
            }
            if (px < w - 1 && matches(pixels, queued, i + 1, seed, threshold)) {
                stack[size++] = i + 1;
            }
            if (py > 0 && matches(pixels, queued, i - w, seed, threshold)) {
                stack[size++] = i - w;
            }
            if (py < h - 1 && matches(pixels, queued, i + w, seed, threshold)) {
                stack[size++] = i + w;
            }
        }
        return true;
    }

    /** True (and marks it queued) if pixel n is unqueued, not transparent and close to the seed. */
    private static boolean matches(int[] pixels, boolean[] queued, int n, int seed, int threshold) {
        int c = pixels[n];
        if (queued[n] || Color.alpha(c) == 0 || Math.abs(Color.red(c) - Color.red(seed)) > threshold
                || Math.abs(Color.green(c) - Color.green(seed)) > threshold
                || Math.abs(Color.blue(c) - Color.blue(seed)) > threshold) {
            return false;
        }
        queued[n] = true;
        return true;
    }

    /** Pushes a copy of the current photo as an undo state and drops the redo states. */
    private void saveState() {
        undoStates.add(workBitmap.copy(Bitmap.Config.ARGB_8888, true));
        if (undoStates.size() > MAX_HISTORY) {
            recycle(undoStates.remove(0));
        }
        clear(redoStates);
        magicX = -1;
    }

    /** Lets the activity enable or disable its undo and redo buttons. */
    private void notifyActivity() {
        if (getContext() instanceof EraserActivity) {
            EraserActivity activity = (EraserActivity) getContext();
            activity.updateUndoButton();
            activity.updateRedoButton();
        }
    }

    private static void clear(ArrayList<Bitmap> states) {
        for (Bitmap state : states) {
            recycle(state);
        }
        states.clear();
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Draws photo and suit through the zoom matrix, then the brush indicator in screen pixels. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (workBitmap == null || workBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(zoomMatrix);
        canvas.drawBitmap(workBitmap, null, photoRect, bitmapPaint);
        if (suitVisible && suitBitmap != null && !suitBitmap.isRecycled()) {
            canvas.drawBitmap(suitBitmap, null, photoRect, bitmapPaint);
        }
        canvas.restore();
        if (touching && mode != MODE_ZOOM) {
            if (mode != MODE_MAGIC) {
                canvas.drawCircle(brushX, brushY, brushSize / 2f, brushPaint);
            }
            canvas.drawCircle(brushX, brushY, 3, brushPaint);
        }
    }
}
