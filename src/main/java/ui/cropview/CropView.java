/*
 * Custom view that shows a background bitmap at that bitmap's size and lets the user trace a
 * freehand outline over it, drawn as a white dashed path. Each touch event adds a point to a
 * static list that other classes can read. The outline closes when a touch comes back near the
 * start after at least 10 points, or when the finger lifts with more than 12 points. Either way
 * the start point is added again and the options layout of the activity from
 * FeatureCutActivity.getInstance() becomes visible, and touches are ignored from then until reset.
 * setBitmap must supply a bitmap before the first draw.
 */
package ui.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.welbeto.activity.FeatureCutActivity;
import com.womenfashion.photosuit.R;

import java.util.ArrayList;
import java.util.List;

public class CropView extends View implements View.OnTouchListener {
    Bitmap background;
    /**
     * Static, so every CropView shares it; each constructor call replaces it with a new empty
     * list.
     */
    public static List<Point> points;
    Path path = new Path();
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    boolean outlineOpen = true;
    Point startPoint = null;
    boolean drawing = false;
    Point last = null;

    public CropView(Context context) {
        super(context);
        this.init(context);
    }
    private void init(Context context) {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.STROKE);
        // Dash pattern: 10 px drawn, then a 20 px gap.
        this.paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        this.paint.setStrokeWidth(5);
        this.paint.setColor(Color.WHITE);
        points = new ArrayList<Point>();
        drawing = false;
    }
    public class Point {
        public float x, y;

        @Override
        public final String toString() {
            return x + ", " + y;
        }
    }
    // True when p lies within 3 px of q and enough points have been drawn
    private static boolean isNear(Point p, Point q) {
        // Touch points hold whole numbers, so for q.x = 100 the test 97 < p.x < 103 accepts x from
        // 98 to 102, and likewise for y. The count is read from the static list.
        return (int) (q.x - 3) < p.x && p.x < (int) (q.x + 3) && ((int) (q.y - 3) < p.y && p.y < (int) (q.y + 3)) && points.size() >= 10;
    }

    public final void reset() {
        points.clear();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        outlineOpen = true;
        this.startPoint = null;
        this.last = null;
        this.drawing = false;
        this.path.reset();
        invalidate();
    }
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);
        // Acts as a flag for the first point: it is non-null only until the path has moved to
        // point 0.
        Integer start = 1;
        // Only even indices are visited. Point i is the control point and point i+1 the end of a
        // quadratic curve; an even last point gets a straight line. Example with 5 points: moveTo
        // p0, quadTo p2 and p3, then lineTo p4, so p1 is never used.
        for(int i = 0; i < points.size(); i = i + 2) {

            Point point = points.get(i);
            if (start != null) {
                path.moveTo(point.x, point.y);
                start = null;
            } else if (i < points.size() - 1) {
                Point next = points.get(i + 1);
                path.quadTo(point.x, point.y, next.x, next.y);
            } else {
                last = points.get(i);
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view measures to the bitmap's size from setBitmap rather than the parent's specs,
        // and to 0x0 before a bitmap is set.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        // outlineOpen turns false once the outline is closed; from then on touches are ignored.
        if (outlineOpen) {
            // The first touch of an outline is stored here and becomes startPoint just below.
            if (!drawing) {
                CropView.points.add(point);
            } else if (isNear(startPoint, point)) {
                CropView.points.add(this.startPoint);
                outlineOpen = false;
                FeatureCutActivity.getInstance().findViewById(R.id.optionLyt).setVisibility(View.VISIBLE);
            } else {
                CropView.points.add(point);
            }
            if (!drawing) {
                startPoint = point;
                drawing = true;
            }
        }
        invalidate();
        // On a lift with more than 12 points, an outline still open is closed by joining it back
        // to the start. With 12 or fewer it stays open, and the next touch carries on from it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            last = point;
            if (outlineOpen && points.size() > 12 && !isNear(startPoint, last)) {
                outlineOpen = false;
                CropView.points.add(this.startPoint);
                FeatureCutActivity.getInstance().findViewById(R.id.optionLyt).setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
    public final void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the previous bitmap and size are kept.
        if (bitmap != null) {
            viewWidth = bitmap.getWidth();
            viewHeight = bitmap.getHeight();
            background = bitmap;
            invalidate();
        }
    }
}
