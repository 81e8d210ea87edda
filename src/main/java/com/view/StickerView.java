package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sticker.core.Sticker;

/**
 * Layer that draws stickers and lets the user select, move, pinch-size, rotate, flip and remove
 * them. The current sticker gets a border and three handles: remove on its top-left corner, flip
 * on its top-right and size/rotate on its bottom-right.
 */
public class StickerView extends FrameLayout {

    /** Told what the user does with the stickers. */
    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerRemoved(Sticker sticker);

        void onStickerTouched(Sticker sticker);

        void onStickerResized(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onBackgroundTouched();

        void onStickerDoubleTapped(Sticker sticker);
    }

    // Touch modes.
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int HANDLE = 3;

    // Handles; each index is also the corner it sits on in Sticker.getMappedCorners().
    private static final int REMOVE = 0;
    private static final int FLIP = 1;
    private static final int SIZE = 2;
    /**
     * Both arrays are indexed by REMOVE, FLIP and SIZE and must stay in that order.
     */
    private static final int[] HANDLE_COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};
    private static final String[] HANDLE_GLYPHS = {"\u00D7", "\u2194", "\u21BB"};

    /** Large stickers are scaled down to this share of the view so their handles stay inside. */
    private static final float FIT = 0.8f;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix savedMatrix = new Matrix();
    private final PointF pivot = new PointF();
    private float handleRadius;
    private float touchSlop;

    private boolean showBorder = true;
    private boolean showIcons = true;
    private StickerListener listener;
    private Sticker current;
    private Sticker touched;
    private Sticker cleared;
    private long clearedAt;

    private int mode = NONE;
    private int handle = -1;
    private boolean moved;
    private float downX, downY, startDistance, startAngle;
    private Sticker lastTapped;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // The drawn radius is 12 dp, e.g. 36 px at density 3; findHandle accepts touches up to 54
        // px away.
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFF9E9E9E);
        glyphPaint.setColor(Color.WHITE);
        glyphPaint.setTextSize(16 * density);
        glyphPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the sticker centred in the view, scaled down if it is larger than FIT of the view, and
     * makes it the current one.
     */
    public void addSticker(Sticker sticker) {
        float w = getWidth();
        float h = getHeight();
        Matrix m = sticker.getMatrix();
        // Moves the sticker's centre to the view's centre; e.g. a 500x200 sticker in a 1000x800
        // view shifts by 250, 300.
        m.postTranslate((w - sticker.getWidth()) / 2f, (h - sticker.getHeight()) / 2f);
        // Example: 1200x400 in 1000x800 gives min(0.67, 1.6) = 0.67. Small stickers are never
        // enlarged, and a view not laid out yet gives 0 and no scaling.
        float scale = Math.min(FIT * w / sticker.getWidth(), FIT * h / sticker.getHeight());
        if (scale > 0 && scale < 1) {
            m.postScale(scale, scale, w / 2f, h / 2f);
        }
        stickers.add(sticker);
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    /**
     * Leaves no current sticker, so no border or handles are drawn. The overlay beside this view
     * calls it on every ACTION_DOWN just before this view gets the same touch, so the cleared
     * sticker is kept for that one touch (see onDown) to let its handles still be hit.
     */
    public void clearSelection() {
        if (current != null) {
            // Kept with its time so onDown can tell whether this clear came during the touch now
            // starting.
            cleared = current;
            clearedAt = SystemClock.uptimeMillis();
        }
        current = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null) {
            return;
        }
        // Four corners as x, y pairs; the first three also hold the handles.
        float[] c = current.getMappedCorners();
        if (showBorder) {
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last corner back to the first to close the outline.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
        }
        if (showIcons) {
            // Subtracting half of ascent plus descent puts the glyph's vertical middle on the
            // handle centre.
            float glyphOffset = (glyphPaint.descent() + glyphPaint.ascent()) / 2;
            for (int i = REMOVE; i <= SIZE; i++) {
                handlePaint.setColor(HANDLE_COLORS[i]);
                canvas.drawCircle(c[2 * i], c[2 * i + 1], handleRadius, handlePaint);
                canvas.drawText(HANDLE_GLYPHS[i], c[2 * i], c[2 * i + 1] - glyphOffset, glyphPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger of a drag starts a pinch, and in DRAG touched is never
                // null; later fingers are ignored.
                if (mode == DRAG && event.getPointerCount() == 2) {
                    // The overlay may have cleared the selection as this finger landed.
                    current = touched;
                    savedMatrix.set(touched.getMatrix());
                    // The midpoint at pinch start stays the pivot for the whole pinch.
                    pivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startDistance = spacing(event);
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mode = ZOOM;
                    // Marks the touch as moved so lifting it is never taken as a tap.
                    moved = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either pinch finger ends the gesture; the remaining finger moves nothing
                // until the next ACTION_DOWN.
                if (mode == ZOOM) {
                    mode = NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                onUp(event);
                // Reset only after onUp, which reads the mode to tell a handle tap from a sticker
                // tap.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Starts a handle gesture, selects the topmost sticker under the finger, or clears the
     * selection and returns false so the touch goes on to the views below.
     */
    private boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        downX = x;
        downY = y;
        moved = false;
        mode = NONE;
        Sticker shown = current;
        // A down time no later than the clear means the overlay cleared during this very touch, so
        // the old sticker's handles still count; an earlier clear does not.
        if (shown == null && cleared != null && event.getDownTime() <= clearedAt) {
            shown = cleared;
        }
        // Consumed by every down, so it can restore a selection at most once.
        cleared = null;
        // Handles can only be hit while they are drawn.
        handle = shown != null && showIcons ? findHandle(shown, x, y) : -1;
        if (handle >= 0) {
            touched = current = shown;
            savedMatrix.set(shown.getMatrix());
            PointF centre = shown.getMappedCenter();
            pivot.set(centre.x, centre.y);
            // Distance and angle from the centre to the finger; the SIZE handle later scales and
            // rotates against these about the centre.
            startDistance = (float) Math.hypot(x - pivot.x, y - pivot.y);
            startAngle = angle(pivot.x, pivot.y, x, y);
            mode = HANDLE;
            invalidate();
            return true;
        }
        touched = findSticker(x, y);
        current = touched;
        invalidate();
        if (touched == null) {
            if (listener != null) {
                listener.onBackgroundTouched();
            }
            // Returning false hands this gesture to the views below, and this view gets no more of
            // its events.
            return false;
        }
        savedMatrix.set(touched.getMatrix());
        mode = DRAG;
        if (listener != null) {
            listener.onStickerTouched(touched);
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Movement within the touch slop keeps the touch a tap.
        if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
            moved = true;
        }
        if (!moved) {
            return;
        }
        if (mode == DRAG) {
            // Applies the total offset since the down to the saved matrix rather than adding up
            // per-event steps.
            touched.getMatrix().set(savedMatrix);
            touched.getMatrix().postTranslate(x - downX, y - downY);
        } else if (mode == ZOOM && event.getPointerCount() >= 2) {
            scaleAndRotate(spacing(event),
                    angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle);
        } else if (mode == HANDLE && handle == SIZE) {
            scaleAndRotate((float) Math.hypot(x - pivot.x, y - pivot.y),
                    angle(pivot.x, pivot.y, x, y) - startAngle);
        } else {
            return;
        }
        invalidate();
    }

    /** A touch that did not move taps a handle or the sticker itself. */
    private void onUp(MotionEvent event) {
        if (moved || touched == null) {
            return;
        }
        if (mode == HANDLE && handle == REMOVE) {
            remove(touched);
        } else if (mode == HANDLE && handle == FLIP) {
            flip(touched);
        } else if (mode == DRAG) {
            // A second tap on the same sticker that starts within the double-tap timeout of the
            // first one's release is a double tap.
            boolean doubleTap = touched == lastTapped
                    && event.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
            // Cleared after a double tap so a third tap starts a new pair.
            lastTapped = doubleTap ? null : touched;
            // The release time; the next down is measured from it.
            lastTapTime = event.getEventTime();
            if (listener != null && doubleTap) {
                listener.onStickerDoubleTapped(touched);
            } else if (listener != null) {
                listener.onStickerClicked(touched);
            }
        }
    }

    /**
     * Sets the touched sticker's matrix to the saved one scaled by distance / startDistance and
     * rotated by degrees, both about the pivot.
     */
    private void scaleAndRotate(float distance, float degrees) {
        Matrix m = touched.getMatrix();
        m.set(savedMatrix);
        // startDistance is 0 when the two fingers, or the finger and the centre, coincide; then
        // only rotation is applied.
        if (startDistance > 0) {
            float scale = distance / startDistance;
            m.postScale(scale, scale, pivot.x, pivot.y);
        }
        // Example: the line started at 30 degrees and is now at 75, so the sticker turns 45
        // degrees from where it started.
        m.postRotate(degrees, pivot.x, pivot.y);
        if (listener != null) {
            listener.onStickerResized(touched);
        }
    }

    private void remove(Sticker sticker) {
        stickers.remove(sticker);
        if (current == sticker) {
            current = null;
        }
        invalidate();
        if (listener != null) {
            listener.onStickerRemoved(sticker);
        }
    }

    /** Mirrors the sticker horizontally about its centre. */
    private void flip(Sticker sticker) {
        PointF centre = sticker.getMappedCenter();
        sticker.getMatrix().postScale(-1, 1, centre.x, centre.y);
        // The flag is toggled with each mirror, so it tells whether an odd number of flips is
        // applied.
        sticker.setFlipped(!sticker.isFlipped());
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(sticker);
        }
    }

    /** Index of the sticker's handle under (x, y), with a touch area 1.5 times the drawn one, or -1. */
    private int findHandle(Sticker sticker, float x, float y) {
        float[] c = sticker.getMappedCorners();
        for (int i = REMOVE; i <= SIZE; i++) {
            // Handles are tried in REMOVE, FLIP, SIZE order, so where hit areas overlap on a small
            // sticker the earlier one wins.
            if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= handleRadius * 1.5f) {
                return i;
            }
        }
        return -1;
    }

    /** The topmost sticker containing (x, y), or null. */
    private Sticker findSticker(float x, float y) {
        // Searched from the end, as later stickers are drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Angle in degrees of the line from (x0, y0) to (x1, y1). */
    private static float angle(float x0, float y0, float x1, float y1) {
        // Ranges over -180..180 and, with y pointing down, grows clockwise; a difference past 180
        // is still the same turn for postRotate.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
