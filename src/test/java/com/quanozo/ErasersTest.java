/*
 * Exercises the two eraser screens, BgEraserActivity and EraserActivity, on a 200x300 white test
 * picture with a red square, driving them with synthetic touches and reading the pixels they
 * produce. BgEraserActivity gets its picture either from EditorActivity, which starts it for a
 * result, or directly from BitmapCache. Its MaskView, the second child of main_rel, both receives
 * the touches and holds the edited bitmap. touch and at convert between fractions of the bitmap
 * and view points, so the tests do not depend on the scale at which the view fits the picture.
 * EraserActivity takes its background and suit from BitmapHolder and returns its output through
 * BitmapCache.
 */
package com.quanozo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;
import com.womenfashion.photosuit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import lib.eraser.MaskView;
import testsupport.TestSupport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErasersTest {

    /**
     * GREY, at 215, is expected to survive the magic eraser, while the 235 block in redOnWhite is
     * expected to be cleared along with the white.
     */
    private static final int RED = Color.RED, GREY = Color.rgb(215, 215, 215);

    @Before
    public void setUp() {
        TestSupport.initScreen();
    }

    /** 200x300 white picture: red square in the middle, a near-white and a grey block at the top. */
    private static Bitmap redOnWhite() {
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Red covers x 60..139 and y 100..199, so the centre (100, 150) is red. The 235 block
        // spans x 10..49 and GREY spans x 150..189, both over y 20..59, which leaves (100, 60)
        // white.
        fill(b, 60, 100, 140, 200, RED);
        fill(b, 10, 20, 50, 60, Color.rgb(235, 235, 235));
        fill(b, 150, 20, 190, 60, GREY);
        return b;
    }

    private static void fill(Bitmap b, int x0, int y0, int x1, int y1, int color) {
        // x1 and y1 are exclusive.
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                b.setPixel(x, y, color);
            }
        }
    }

    private static MaskView mask(Activity a) {
        ViewGroup main = a.findViewById(R.id.main_rel);
        // While main_rel has one child or none, this returns null; openBgEraser waits until that
        // changes.
        return main.getChildCount() > 1 ? (MaskView) main.getChildAt(1) : null;
    }

    private static Bitmap shown(Activity a) {
        return ((BitmapDrawable) mask(a).getDrawable()).getBitmap();
    }

    /** Touches the mask so that the brush (75 px above the finger) sits at the bitmap point (fx, fy) in fractions. */
    private static void touch(MaskView v, int action, float fx, float fy) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // The fraction becomes bitmap pixels, then the image matrix maps them to view coordinates.
        // For example, fx 0.5 and fy 0.2 is bitmap point (100, 60), mapped to the view and then
        // moved 75 px down for the finger.
        float[] p = {fx * b.getWidth(), fy * b.getHeight()};
        v.getImageMatrix().mapPoints(p);
        MotionEvent e = MotionEvent.obtain(0, 0, action, p[0], p[1] + 75, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static BgEraserActivity openBgEraser(Intent intent) throws InterruptedException {
        BgEraserActivity a = Robolectric.buildActivity(BgEraserActivity.class, intent).setup().get();
        // The mask may be added after setup returns, so waitFor polls until it is there.
        waitFor(() -> mask(a) != null);
        return a;
    }

    @Test
    public void magicEraseFromEditorClearsWhiteAndKeepsRed() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            redOnWhite().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent().setData(Uri.fromFile(png))).setup().get();
        SuitView suit = editor.findViewById(R.id.suitView);
        // SuitView loads inputBitmap from the file Uri asynchronously, hence the wait.
        waitFor(() -> suit.inputBitmap != null);
        ViewGroup items = editor.findViewById(R.id.panel_bottommenu).findViewById(R.id.ln_pn_filter_con);
        // Bottom item 3 starts the eraser. Intents queued earlier are skipped until the
        // BgEraserActivity one, and the test pins that intent's request code at 7.
        items.getChildAt(3).performClick();
        ShadowActivity.IntentForResult req;
        do {
            req = shadowOf(editor).getNextStartedActivityForResult();
        } while (!req.intent.getComponent().getClassName().equals(BgEraserActivity.class.getName()));
        assertEquals(7, req.requestCode);

        BgEraserActivity eraser = openBgEraser(req.intent);
        // Magic mode with a single tap on white at bitmap (100, 60). Done finishes through posted
        // work, so a second of looper time is idled before checking.
        eraser.findViewById(R.id.btn_magic_rel).performClick();
        touch(mask(eraser), MotionEvent.ACTION_DOWN, 0.5f, 0.2f);
        touch(mask(eraser), MotionEvent.ACTION_UP, 0.5f, 0.2f);
        eraser.findViewById(R.id.eraser_done).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());

        // The result carries no data, so the editor must pick up the erased bitmap itself. The
        // bitmap keeps its width of 200, and white at (100, 30) becomes fully transparent.
        shadowOf(editor).receiveResult(req.intent, Activity.RESULT_OK, null);
        Bitmap out = suit.inputBitmap;
        assertEquals(200, out.getWidth());
        assertEquals(0, Color.alpha(out.getPixel(100, 30)));
        assertEquals(0, Color.alpha(out.getPixel(30, 40)));   // within the threshold of white
        assertEquals(GREY, out.getPixel(170, 40));            // beyond it: kept
        assertEquals(RED, out.getPixel(100, 150));
    }

    /** Opens the eraser as the editor does: the photo in BitmapCache, no data. */
    private static BgEraserActivity openWithPhoto() throws InterruptedException {
        BitmapCache.getInstance().setBitmap(redOnWhite());
        return openBgEraser(new Intent(RuntimeEnvironment.getApplication(), BgEraserActivity.class));
    }

    /** A horizontal manual/repair stroke across the middle of the red square. */
    private static void stroke(Activity a, int tool) {
        // The brush runs from x 0.4 to 0.6 of the width along y 0.5. That is bitmap row 150 from x
        // 80 to x 120, all inside the red square.
        a.findViewById(tool).performClick();
        touch(mask(a), MotionEvent.ACTION_DOWN, 0.4f, 0.5f);
        touch(mask(a), MotionEvent.ACTION_MOVE, 0.5f, 0.5f);
        touch(mask(a), MotionEvent.ACTION_UP, 0.6f, 0.5f);
    }

    private static int at(Activity a, float fx, int dy) {
        Bitmap b = shown(a);
        // fx picks the column and dy counts from the middle row; at(a, 0.5f, 0) is (100, 150) on
        // the 300-high bitmap.
        return b.getPixel((int) (fx * b.getWidth()), b.getHeight() / 2 + dy);
    }

    @Test
    public void manualStrokeClearsOnlyUnderTheBrushAboveTheFinger() throws Exception {
        BgEraserActivity a = openWithPhoto();
        stroke(a, R.id.btn_man_erase_rel);
        // (100, 150) and (90, 160) lie on the stroke and are cleared. (100, 110) is red, and (100,
        // 225) is the white point the finger itself touched.
        assertEquals(0, Color.alpha(at(a, 0.5f, 0)));
        assertEquals(0, Color.alpha(at(a, 0.45f, 10)));
        assertEquals(RED, at(a, 0.5f, -40));           // red beyond the brush radius
        assertEquals(Color.WHITE, at(a, 0.5f, 75));    // under the finger itself
    }

    @Test
    public void repairBringsBackErasedPixelsOverTheTintedBackdrop() throws Exception {
        BgEraserActivity a = openWithPhoto();
        stroke(a, R.id.btn_man_erase_rel);
        stroke(a, R.id.btn_repair_rel);
        // Child 0 of main_rel, the backdrop behind the mask, must be visible while repairing, and
        // both points erased before are red again.
        assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.main_rel)).getChildAt(0).getVisibility());
        assertEquals(RED, at(a, 0.5f, 0));
        assertEquals(RED, at(a, 0.45f, 10));
    }

    @Test
    public void undoAndRedoStepThroughTheEdits() throws Exception {
        BgEraserActivity a = openWithPhoto();
        stroke(a, R.id.btn_man_erase_rel);
        // Undo and redo apply asynchronously, so each one is awaited by polling the centre pixel.
        // A second redo, with no step left, must leave the erased state unchanged.
        a.findViewById(R.id.eraser_undo).performClick();
        waitFor(() -> at(a, 0.5f, 0) == RED);
        a.findViewById(R.id.eraser_redo).performClick();
        waitFor(() -> Color.alpha(at(a, 0.5f, 0)) == 0);
        a.findViewById(R.id.eraser_redo).performClick();   // nothing left to redo
        shadowOf(getMainLooper()).idle();
        assertEquals(0, Color.alpha(at(a, 0.5f, 0)));
    }

    @Test
    public void zoomDragsAndPinchesThePictureWithoutErasing() throws Exception {
        BgEraserActivity a = openWithPhoto();
        View main = a.findViewById(R.id.main_rel);
        // In zoom mode touches move main_rel itself. A one-finger drag of (30, 20) becomes the
        // translation, and spreading two fingers from 40 px apart to 80 px apart doubles the
        // scale.
        a.findViewById(R.id.btn_zoom_rel).performClick();
        fingers(main, MotionEvent.ACTION_DOWN, 100, 100);
        fingers(main, MotionEvent.ACTION_MOVE, 130, 120);
        fingers(main, MotionEvent.ACTION_UP, 130, 120);
        assertEquals(30f, main.getTranslationX(), 0.01f);
        assertEquals(20f, main.getTranslationY(), 0.01f);
        // POINTER_DOWN for pointer index 1, built by shifting the index into the action's
        // pointer-index bits.
        fingers(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100);
        fingers(main, MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
        assertEquals(2f, main.getScaleX(), 0.01f);
        // Bitmap point (100, 60), 90 rows above the middle, is still white, so no zoom touch
        // erased anything.
        assertEquals(Color.WHITE, at(a, 0.5f, -90));   // the picture itself is untouched
    }

    /** One event with a finger at each (x, y) pair, in the view's parent coordinates. */
    private static void fingers(View v, int action, float... xy) {
        for (int i = 0; i < xy.length; i++) {
            // xy is changed in place: even entries are x values and lose getLeft, odd entries are
            // y values and lose getTop. The view's current matrix, including any earlier drag and
            // scale, is then applied before dispatch.
            xy[i] -= i % 2 == 0 ? v.getLeft() : v.getTop();
        }
        MotionEvent e = TestSupport.touch(action, xy);
        e.transform(v.getMatrix());
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void backReturnsCanceled() throws Exception {
        BgEraserActivity a = openWithPhoto();
        // The cancel button must finish the screen with RESULT_CANCELED.
        a.findViewById(R.id.eraser_cancel).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void eraserActivityErasesUnderTheSuitAndReturnsThroughTheCache() throws Exception {
        Bitmap suitBitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        suitBitmap.eraseColor(Color.BLUE);
        // The suit is blue with a green band in its last ten rows, 290..299. Both bitmaps are
        // static fields of BitmapHolder, set before the screen is built.
        fill(suitBitmap, 0, 290, 200, 300, Color.GREEN);
        BitmapHolder.backgroundBitmap = redOnWhite();
        BitmapHolder.foregroundBitmap = suitBitmap;
        EraserActivity a = Robolectric.buildActivity(EraserActivity.class).setup().get();
        ViewGroup main = a.findViewById(R.id.mainLayout);
        // The editing view appears in mainLayout after setup, hence the wait.
        waitFor(() -> main.getChildCount() > 0);
        View v = main.getChildAt(0);
        // magic tab: the brush (100 px above the finger) taps the white near the top
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x is the view's centre, and y is 12% of the way down plus 100 px of finger offset,
            // so the brush tap lands on the white background.
            MotionEvent e = MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() * 0.12f + 100, 0);
            v.dispatchTouchEvent(e);
        }
        // An enabled undo button shows that the tap made an edit. After toggling suit visibility,
        // the view is drawn offscreen and must show blue in the middle.
        assertTrue(a.findViewById(R.id.btn_undo).isEnabled());
        a.findViewById(R.id.btn_suitvisibilty).performClick();
        Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(v.getWidth() / 2, v.getHeight() / 2));
        assertEquals(Color.GREEN, screen.getPixel(v.getWidth() / 2, v.getHeight() - 2)); // the suit's lower band shows

        a.findViewById(R.id.btn_okk).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // OK leaves the result in BitmapCache: the point a tenth of the way down the centre line
        // is cleared, and the centre stays red.
        Bitmap out = BitmapCache.getInstance().takeBitmap();
        assertEquals(0, Color.alpha(out.getPixel(out.getWidth() / 2, out.getHeight() / 10)));
        assertEquals(RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
    }

    @Test
    public void erasersWithoutAPictureCloseUnedited() throws Exception {
        // takeBitmap is called to leave the cache without a picture, and BitmapHolder's background
        // is cleared as well. Both screens must then finish on their own, and EraserActivity must
        // finish with RESULT_CANCELED.
        BitmapCache.getInstance().takeBitmap();
        BgEraserActivity bg = Robolectric.buildActivity(BgEraserActivity.class).setup().get();
        waitFor(bg::isFinishing);
        BitmapHolder.backgroundBitmap = null;
        EraserActivity a = Robolectric.buildActivity(EraserActivity.class).setup().get();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
