// Stand-in for Android-Image-Cropper's CropImageView: shows a picture fitted in the view with a
// crop frame the user moves (drag inside) and sizes (drag a corner).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final float CORNER_TOUCH_DP = 24;
    private static final float MIN_FRAME_DP = 32;

    private static final int NONE = -1;
    private static final int MOVE = 4;
    // Corners 0..3: left-top, right-top, right-bottom, left-bottom.

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    /** The crop frame, in the picture's own pixels. */
    private final RectF frame = new RectF();
    private int dragMode = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Shows bitmap with the crop frame covering the whole picture. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // The frame starts as the whole picture. The library's default crop window is inset
            // from the picture's edges.
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        dragMode = NONE;
        invalidate();
    }

    /** A new bitmap of the framed region, in the picture's own pixels; null with no picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = clamp(Math.round(frame.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(frame.top), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(frame.right) - left, 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(frame.bottom) - top, 1, bitmap.getHeight() - top);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** View pixels per picture pixel when the picture is fitted in the view. */
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    /** Maps a rectangle in picture pixels to view coordinates (picture centred in the view). */
    private RectF toView(RectF r) {
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2;
        float dy = (getHeight() - bitmap.getHeight() * s) / 2;
        return new RectF(dx + r.left * s, dy + r.top * s, dx + r.right * s, dy + r.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || scale() <= 0) {
            return;
        }
        RectF image = toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        RectF f = toView(frame);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        canvas.drawRect(image.left, image.top, image.right, f.top, dimPaint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, dimPaint);
        canvas.drawRect(f, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    return false;
                }
                float s = scale();
                drag((event.getX() - lastX) / s, (event.getY() - lastY) / s);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragMode != NONE;
                dragMode = NONE;
                return handled;
            default:
                return false;
        }
    }

    /** A corner within reach of the touch wins; otherwise a touch inside the frame moves it. */
    private int hitTest(float x, float y) {
        RectF f = toView(frame);
        float reach = CORNER_TOUCH_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.right, f.bottom}, {f.left, f.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        // Only corners and the inside can be grabbed. The library also lets a single edge be
        // dragged.
        return f.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the frame or the dragged corner by (dx, dy) picture pixels, kept inside the picture. */
    private void drag(float dx, float dy) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (dragMode == MOVE) {
            dx = Math.max(-frame.left, Math.min(dx, w - frame.right));
            dy = Math.max(-frame.top, Math.min(dy, h - frame.bottom));
            frame.offset(dx, dy);
            return;
        }
        float min = Math.min(MIN_FRAME_DP * getResources().getDisplayMetrics().density / scale(),
                Math.min(w, h));
        if (dragMode == 0 || dragMode == 3) {
            frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - min));
        } else {
            frame.right = Math.min(w, Math.max(frame.right + dx, frame.left + min));
        }
        if (dragMode == 0 || dragMode == 1) {
            frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - min));
        } else {
            frame.bottom = Math.min(h, Math.max(frame.bottom + dy, frame.top + min));
        }
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(value, high));
    }

    /** The outcome of a crop: the cropped picture's Uri, or the error. */
    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** Uri of the cropped picture; null on error. */
        public Uri getUri() {
            return uri;
        }

        /** The error, or null. */
        public Exception getError() {
            return error;
        }
    }
}
