/*
 * Builds a photo-suit editor: the user's photo sits in a touch-driven image view behind a suit
 * image, over a background view, with a sticker layer on top. Touches on the photo go through
 * onTouch, which rebuilds one shared matrix from a snapshot taken when fingers land, giving drag,
 * pinch zoom and two-finger rotation. The input-bitmap setters copy an incoming photo, reset that
 * matrix to a starting placement and show a hint dialog until the user opts out through a stored
 * preference flag. It writes the static StickerManager.topView and reads the static
 * CropView.points list, so it shares state with those classes.
 */
package com.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import image.utils.BitmapUtils;
import ads.promo.PromoHelper;
import com.stickers.StickerManager;
import com.womenfashion.photosuit.R;
import ui.cropview.CropView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SuitView extends RelativeLayout implements View.OnTouchListener {

    //region     ***************************************************************** Fields


    public Bitmap inputBitmap;
    public Bitmap suitBitmap;
    AlertDialog hintDialog;
    private Context context;
    private FrameLayout mainSuitView;
    private ImageView suitImage;
    private ImageView suitBackground;
    private ImageView imageBackground;
    private StickerView stickerView;

    /**
     * prefsName and dontShowAgainKey locate the boolean that the hint dialog's negative button
     * sets and both input-bitmap setters read.
     */
    private String prefsName = "hintDPrefN";
    private String dontShowAgainKey = "dontshowagain";
    private SharedPreferences prefs;

    // these matrices will be used to scale points of the image
    private Matrix matrix = new Matrix();
    /**
     * savedMatrix is the snapshot taken when a gesture starts; each move resets matrix to it
     * before applying the new offset or scale, so changes are measured from the gesture start
     * instead of piling up per event.
     */
    private Matrix savedMatrix = new Matrix();

    // The 3 states (events) which the user is trying to perform
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * mode decides how ACTION_MOVE is read: NONE ignores it, DRAG translates, and ZOOM scales and
     * rotates.
     */
    private int mode = NONE;

    // these PointF objects are used to record the point(s) the user is touching
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startSpacing = 1f;
    private float startRotation = 0f, rotation = 0f;
    /**
     * Filled with the two finger positions when a second finger lands; ACTION_MOVE only checks
     * that it is non-null.
     */
    private float pointerCoords[] = null;

    //endregion

    //region     ***************************************************************** Constructor

    public SuitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    //endregion

    //region     ***************************************************************** Methods

    private int findMinIndex() {
        // Collects the y value of each CropView point and returns the index of the smallest, which
        // is the topmost point in view coordinates because y grows downward.
        List<Float> list = new ArrayList<Float>();
        for (int i = 0; i < CropView.points.size(); i++) {
            list.add(CropView.points.get(i).y);
        }
        return indexOfMin(list);
    }

    /**
     * Returns -1 for an empty list; ties keep the first index because only a strictly smaller
     * value replaces the minimum, so [5, 2, 2] gives 1.
     */
    public static <T extends Comparable<T>> int indexOfMin(List<T> list) {
        if (list.isEmpty()) {
            return -1;
        } else {
            ListIterator<T> iterator = list.listIterator();
            T min = iterator.next();
            // After the first next(), previousIndex() is 0, the position of the element just
            // returned.
            int minPos = iterator.previousIndex();
            while (iterator.hasNext()) {
                T cur = iterator.next();
                if (cur.compareTo(min) < 0) {
                    min = cur;
                    minPos = iterator.previousIndex();
                }
            }
            return minPos;
        }
    }

    private void initViews() {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.suit_view, this, true);

        mainSuitView = layout.findViewById(R.id.main_suit_view);
        suitImage = layout.findViewById(R.id.suit_src);
        suitBackground = layout.findViewById(R.id.suit_bg);
        imageBackground = layout.findViewById(R.id.img_bg);
        // Only the photo view gets this listener, so drags and pinches move the photo and not the
        // suit overlay.
        suitBackground.setOnTouchListener(this);
        stickerView = layout.findViewById(R.id.sticker_view_bear);
        // topView is a static field, so it refers to the top layer of the most recently built
        // SuitView.
        StickerManager.topView = layout.findViewById(R.id.sticker_topView);
        StickerManager.topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger landing on the top layer clears any sticker selection; returning false
                // leaves the event unconsumed by this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    StickerManager.clearSelection();
                }
                return false;
            }
        });
        // Puts the top layer above its siblings for drawing and touch dispatch.
        StickerManager.topView.bringToFront();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.hintDialogTitle)
                .setCancelable(true)
                .setMessage(R.string.hintDialogMessage)
                .setPositiveButton(R.string.okk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Choosing this button stores a flag that stops the hint from showing again in
        // setSuitInputBitmap and setSuitInputBitmapOnWelbeTo.
        builder.setNegativeButton(R.string.dontShowAgain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(dontShowAgainKey, true); //value to store
                // commit writes the flag to storage before returning.
                editor.commit();
            }
        });

        hintDialog = builder.create();
    }

    private void calculateMidPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers, e.g. fingers at (100, 200) and (300, 400) give (200,
        // 300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void releaseBitmap(ImageView view) {
        final Drawable drawable = view.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            final Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b != null) {
                b.isRecycled();
            }
        }
    }

    private float calculateRotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 of the vector from finger 1 to finger 0 gives its angle in degrees from -180 to
        // 180; fingers at (0, 0) and (100, 100) give atan2(-100, -100) = -135.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers, e.g. (0, 0) and (30, 40) give 50.
        return (float) Math.sqrt(x * x + y * y);
    }

    public void flipBitmap() {
        // The matrix is not touched, so the flipped photo keeps the current drag, zoom and
        // rotation.
        inputBitmap = BitmapUtils.getInstance().transform(inputBitmap, 2, true);
        if (inputBitmap != null && !inputBitmap.isRecycled()) {
            suitBackground.setImageBitmap(inputBitmap);
        }
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    public View getView() {
        return mainSuitView;
    }

    public void setSuitBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored and the current suit stays on screen.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (suitBitmap != null) {
            suitBitmap.isRecycled();
        }
        this.suitBitmap = bitmap;
        if (suitBitmap != null) {
            suitImage.setImageBitmap(suitBitmap);
        }
    }

    public void loadAssetImage(String assetPath) {
        try {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(getContext())
                    .asBitmap();
            requestBuilder.load("file:///android_asset/" + assetPath);

            requestBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    setSuitBitmap(resource);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: // first finger down only
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // Once any finger lifts, mode becomes NONE and later moves are ignored until a new
            // ACTION_DOWN, even if another finger still rests on the screen.
            case MotionEvent.ACTION_UP: // first finger lifted
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down
                startSpacing = getSpacing(event);
                // A start spacing of 10 px or less would make the later newSpacing / startSpacing
                // ratio jump, so such pinches stay out of ZOOM mode; the rotation data below is
                // still recorded.
                if (startSpacing > 10f) {
                    savedMatrix.set(matrix);
                    calculateMidPoint(midPoint, event);
                    mode = ZOOM;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startRotation = calculateRotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {  // movement of first finger
                    matrix.set(savedMatrix);
                    // The offset is measured from the first touch point, e.g. down at (100, 100)
                    // and a move to (130, 90) translate by (30, -10) from the saved matrix.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == ZOOM) { // pinch zooming
                    float newSpacing = getSpacing(event);
                    if (newSpacing > 10f) {
                        matrix.set(savedMatrix);
                        // Scale is relative to the start spacing, so fingers moving from 100 px to
                        // 150 px apart give 1.5 about the start midpoint.
                        float curScale = newSpacing / startSpacing;
                        matrix.postScale(curScale, curScale, midPoint.x, midPoint.y);  // scale current matrix by scaled amount about your midpoint
                    }
                    if (pointerCoords != null && event.getPointerCount() == 2) {
                        float newRot = calculateRotation(event);
                        // Angle change since the fingers landed, applied after the scale about the
                        // current midpoint; e.g. startRotation -135 and newRot -90 rotate by 45
                        // degrees.
                        float r = newRot - startRotation;
                        rotation = newRot;
                        calculateMidPoint(midPoint, event);
                        matrix.postRotate(r, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        // The matrix is pushed to the photo after every event, including lifts and actions no case
        // matches.
        suitBackground.setImageMatrix(matrix);

        // Returning true consumes the down event, so later move and up events of the gesture reach
        // this listener.
        return true;
    }

    public void setSuitHeight(int height) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) suitImage.getLayoutParams();
        // height is taken in dp and converted with the screen density; e.g. height 80 at density 2
        // gives a 160 px top margin.
        params.topMargin = (int) (height * getResources().getDisplayMetrics().density);
        // Integer division happens before the density scaling, so height 80 gives 20 dp, or 40 px
        // at density 2, on each side.
        int marginSide = height / 4;
        params.leftMargin = (int) (marginSide * getResources().getDisplayMetrics().density);
        params.rightMargin = (int) (marginSide * getResources().getDisplayMetrics().density);
        suitImage.setLayoutParams(params);
        invalidate();
    }

    public void setSuitInputBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The hint appears on every call until the dont-show-again flag is stored.
        if (!prefs.getBoolean(dontShowAgainKey, false)) {
            hintDialog.show();
        }

        if (bitmap == null)
            return;
        if (this.inputBitmap != null) {
            this.inputBitmap.isRecycled();
        }
        // Copies into a new mutable bitmap, falling back to ARGB_8888 when the source reports no
        // config.
        this.inputBitmap = bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), true);
        if (this.inputBitmap != null) {
            matrix.reset();
            // Centers horizontally with the top edge at 0 using integer halves, so a 1080 px view
            // and a 600 px photo give x = 540 - 300 = 240; before layout getWidth() is 0 and x
            // becomes minus half the photo width.
            matrix.postTranslate(getWidth() / 2 - this.inputBitmap.getWidth() / 2, 0);

            suitBackground.setImageMatrix(matrix);
            suitBackground.setImageBitmap(inputBitmap);
        }
    }

    public void setSuitInputBitmapOnWelbeTo(Bitmap bitmap) {
        if (!prefs.getBoolean(dontShowAgainKey, false)) {
            hintDialog.show();
        }

        if (bitmap == null)
            return;

        if (this.inputBitmap != null) {
            this.inputBitmap.isRecycled();
        }
        // Unlike setSuitInputBitmap, the copy is always ARGB_8888 whatever the source config.
        this.inputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (this.inputBitmap != null) {
            matrix.reset();
            // An empty point list takes the fallback placement.
            if (CropView.points != null && !CropView.points.isEmpty()) {

                try {
                    int w = getWidth() / 2 - this.inputBitmap.getWidth() / 2;
                    int topIndex = findMinIndex();
                    int y = (int) CropView.points.get(topIndex).y;
                    // Shifting up by the top point's y puts the topmost crop point at the view's
                    // top edge; e.g. a top point at y = 120 moves the photo up 120 px while
                    // keeping it centered horizontally.
                    matrix.postTranslate(w, -y);
                } catch (Exception e) {
                    // Any exception while reading the points falls back to the same placement as
                    // the empty-list branch below.
                    matrix.postTranslate(getWidth() / 2 - this.inputBitmap.getWidth() / 2, 100 - this.inputBitmap.getHeight() / 2);
                }

            } else {
                // Puts the photo's vertical center 100 px below the top, e.g. a 600 px tall photo
                // moves to y = 100 - 300 = -200.
                matrix.postTranslate(getWidth() / 2 - this.inputBitmap.getWidth() / 2, 100 - this.inputBitmap.getHeight() / 2);
            }
            suitBackground.setImageMatrix(matrix);
            suitBackground.setImageBitmap(inputBitmap);
        }
        if (bitmap != null) {
            bitmap.isRecycled();
        }
    }

    public void setSuitViewBackGround(String url) {
        // The loaded bitmap comes back through the listener and goes to the Bitmap overload, which
        // drops null or recycled results.
        PromoHelper.loadBitmap(url, new PromoHelper.BitmapListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                setSuitViewBackGround(bitmap);
            }
        });

    }

    public void setSuitViewBackGround(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        setSuitViewBackGround(new BitmapDrawable(getResources(), bitmap));
    }

    public void setSuitViewBackGround(int color) {
        setSuitViewBackGround(new ColorDrawable(color));
    }

    public void setSuitViewBackGround(Drawable drawable) {
        releaseBitmap(imageBackground);
        // The drawable becomes the view's background, not its image content, so every overload
        // ends up here.
        imageBackground.setBackground(drawable);
    }

    //endregion
}
