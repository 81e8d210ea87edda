/*
 * Robolectric tests that drive the crop panel of two editors. EditorActivity loads its photo from
 * a PNG file, and SuitEditorAdjActivity loads it from EditorBitmapHolder. tool() presses a panel
 * item and captures the intent it starts, run() builds that activity, and finish() hands the
 * tool's result back to the editor, after which photo() reads the editor's current bitmap. Each
 * test creates its editor first, then calls tool, run and finish in that order. The picture has
 * two coloured halves, so a sampled pixel shows which region of it survived.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.beldarex.EditorBitmapHolder;
import com.beldarex.SquareCropActivity;
import com.beldarex.SuitEditorAdjActivity;
import com.facecrop.activity.FaceCropActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;
import com.welbeto.activity.FeatureCutActivity;
import com.womenfashion.photosuit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import coloreditor.activity.ColorEditorActivity;
import facecrop.data.FaceCropData;
import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;
import static testsupport.TestSupport.idle;

/** The Crop panel of both editors and the tools it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropToolsTest {
    /**
     * Both colours are opaque (alpha FF), so a fully transparent pixel in a result can only come
     * from the cut, not from the picture.
     */
    private static final int LEFT = 0xFFC02020, RIGHT = 0xFF2040C0;

    @Test
    public void editorCropPanelOpensEachToolOnPhoto() throws Exception {
        EditorActivity e = editor();
        Bitmap photo = photo(e);
        tool(e, 0, FeatureCutActivity.class);
        // The free-cut tool takes its input from the app.crop.BitmapCache singleton, and the face
        // crop and colour editor take theirs from FaceCropData.
        assertTrue(app.crop.BitmapCache.getInstance().takeBitmap(true, true).sameAs(photo));
        tool(e, 1, FaceCropActivity.class);
        assertTrue(FaceCropData.getInputBitmap().sameAs(photo));
        // Clears the shared input so the next check sees only what launching the colour editor
        // stored, not the face crop's leftover bitmap.
        FaceCropData.setInputBitmap(null);
        tool(e, 2, ColorEditorActivity.class);
        assertTrue(FaceCropData.getInputBitmap().sameAs(photo));
    }

    @Test
    public void adjustCropPanelOpensEachToolOnPhoto() throws Exception {
        SuitEditorAdjActivity a = adjust();
        Bitmap photo = photo(a);
        tool(a, 0, SquareCropActivity.class);
        assertTrue(com.quanozo.BitmapCache.getInstance().takeBitmap().sameAs(photo));
        tool(a, 1, FeatureCutActivity.class);
        assertTrue(app.crop.BitmapCache.getInstance().takeBitmap(true, true).sameAs(photo));
    }

    @Test
    public void freeCutKeepsTracedOutlineAndPlacesCutOut() throws Exception {
        EditorActivity e = editor();
        Intent i = tool(e, 0, FeatureCutActivity.class);
        Activity cut = run(i);
        View crop = ((ViewGroup) cut.findViewById(R.id.cropLyt)).getChildAt(0);
        // The outline runs clockwise around a rectangle and ends at (100,130), just short of the
        // start, so the four edges give 40 events.
        int[][] corners = {{100, 120}, {300, 120}, {300, 450}, {100, 450}, {100, 130}};
        long down = SystemClock.uptimeMillis();
        for (int c = 0; c < 4; c++) {
            for (int s = 0; s < 10; s++) {
                // Step s sits at fraction s/10 along edge c, so c=1, s=5 gives (300, 120+330*0.5)
                // = (300, 285).
                float x = corners[c][0] + (corners[c + 1][0] - corners[c][0]) * s / 10f;
                float y = corners[c][1] + (corners[c + 1][1] - corners[c][1]) * s / 10f;
                int action = c + s == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                crop.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
            }
        }
        crop.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 130, 0));
        // Closing the outline shows the option layout, which holds the inner-cut button pressed
        // next.
        assertEquals(View.VISIBLE, cut.findViewById(R.id.optionLyt).getVisibility());
        cut.findViewById(R.id.InnercropBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        finish(e, i, cut);
        Bitmap out = photo(e);
        // One sample must be RIGHT and four must have an alpha byte of 0, so inside the cut is
        // kept and outside it is transparent.
        assertEquals(RIGHT, out.getPixel(200, 285));
        for (int[] p : new int[][]{{10, 10}, {50, 60}, {20, 400}, {200, 40}}) {
            assertEquals(0, out.getPixel(p[0], p[1]) >>> 24);
        }
    }

    @Test
    public void cutOutWithoutOutlinePointsTakesTheFallbackPlace() throws Exception {
        EditorActivity e = editor();
        Intent i = tool(e, 0, FeatureCutActivity.class);
        run(i); // its crop view starts an empty outline
        Bitmap cut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A 40x40 cut is put in the cache directly, and the editor is given RESULT_OK with a null
        // intent; a 40-wide photo shows the cut was placed even though the outline has no points.
        app.crop.BitmapCache.getInstance().setBitmap(cut);
        shadowOf(e).receiveResult(i, Activity.RESULT_OK, null);
        assertEquals(40, photo(e).getWidth());
    }

    @Test
    public void squareCropReturnsFramedRegion() throws Exception {
        SuitEditorAdjActivity a = adjust();
        Intent i = tool(a, 0, SquareCropActivity.class);
        finish(a, i, frameBottomRightQuarter(run(i)));
        assertFramedQuarter(photo(a));
    }

    @Test
    public void faceCropReturnsFramedRegion() throws Exception {
        EditorActivity e = editor();
        Intent i = tool(e, 1, FaceCropActivity.class);
        finish(e, i, frameBottomRightQuarter(run(i)));
        assertFramedQuarter(photo(e));
    }

    @Test
    public void colourEditorReturnsAdjustedPhoto() throws Exception {
        EditorActivity e = editor();
        Intent i = tool(e, 2, ColorEditorActivity.class);
        Activity colour = run(i);
        ((SeekBar) colour.findViewById(R.id.color_brightness)).setProgress(120);
        colour.findViewById(R.id.done_filter_activity).performClick();
        finish(e, i, colour);
        int p = photo(e).getPixel(10, 10);
        // Pixel (10,10) lies in the LEFT half (red C0, blue 20); each channel is expected to rise
        // by 51 at brightness progress 120, with a tolerance of 1 for rounding.
        assertEquals(0xC0 + 51, (p >> 16) & 0xFF, 1);
        assertEquals(0x20 + 51, p & 0xFF, 1);
    }

    @Test
    public void backFromEachToolLeavesPhoto() throws Exception {
        for (Activity ed : new Activity[]{editor(), adjust()}) {
            Bitmap before = photo(ed);
            // EditorActivity's crop panel has three tools and the adjust editor's has two.
            for (int k = 0; k < (ed instanceof EditorActivity ? 3 : 2); k++) {
                // A null expected class skips the check of which tool was started.
                Intent i = tool(ed, k, null);
                Activity t = run(i);
                t.onBackPressed();
                finish(ed, i, t);
                // Backing out must leave the very same pixels as before the tool opened.
                assertTrue(photo(ed).sameAs(before));
            }
        }
    }

    private static void assertFramedQuarter(Bitmap out) {
        // The bottom-right quarter of the 200x300 picture is 100x150; its (0,0) is picture point
        // (100,150), which is in the RIGHT half.
        assertEquals(100, out.getWidth());
        assertEquals(150, out.getHeight());
        assertEquals(RIGHT, out.getPixel(0, 0));
    }

    /** Drags the crop frame's top-left corner to the picture's centre and presses Done. */
    private static Activity frameBottomRightQuarter(Activity tool) {
        View v = tool.findViewById(R.id.cropImageView);
        // s fits the 200x300 picture inside the view, centred. For example, a 400x900 view gives
        // s=min(2,3)=2 and top-left (0,150), so the drag ends at the picture centre (200,450).
        float s = Math.min(v.getWidth() / 200f, v.getHeight() / 300f);
        float x = (v.getWidth() - 200 * s) / 2, y = (v.getHeight() - 300 * s) / 2;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 100 * s, y + 150 * s, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 100 * s, y + 150 * s, 0));
        tool.findViewById(R.id.done_filter_activity).performClick();
        return tool;
    }

    /** The editor's current photo. */
    private static Bitmap photo(Activity ed) {
        // EditorActivity keeps its photo in SuitView.inputBitmap, and the adjust editor keeps it
        // as the ImageView's bitmap drawable.
        return ed instanceof EditorActivity ? ((SuitView) ed.findViewById(R.id.suitView)).inputBitmap
                : ((BitmapDrawable) ((ImageView) ed.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    /** 200x300 picture, left half LEFT, right half RIGHT. */
    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(LEFT);
        Canvas c = new Canvas(b);
        // The clip limits drawColor to x 100..200, which leaves the left half LEFT.
        c.clipRect(100, 0, 200, 300);
        c.drawColor(RIGHT);
        return b;
    }

    private static EditorActivity editor() throws Exception {
        TestSupport.initScreen();
        // The photo is written to the cache directory and passed to the editor as the intent's
        // data Uri.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorActivity e = Robolectric.buildActivity(EditorActivity.class, new Intent().setData(Uri.fromFile(f)))
                .setup().get();
        // The photo loads off the main thread, so waitFor keeps idling the looper until photo() is
        // non-null.
        waitFor(() -> photo(e) != null);
        shadowOf(e).getNextStartedActivity(); // the crop screen for the photo
        return e;
    }

    private static SuitEditorAdjActivity adjust() {
        TestSupport.initScreen();
        // The adjust editor reads its picture from this holder during setup, so it must be set
        // before the activity is built.
        EditorBitmapHolder.getInstance().setBitmap(picture());
        return Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().get();
    }

    /** Presses CropPanel item k (opening the panel from the bottom bar first); the started tool's intent. */
    private static Intent tool(Activity ed, int k, Class<?> expected) {
        ViewGroup top = ed.findViewById(R.id.frame_top);
        // The panel goes into frame_top; while that is empty, the bottom bar's crop button (child
        // 2 in EditorActivity, 1 in the adjust editor) opens it.
        if (top.getChildCount() == 0) {
            ((ViewGroup) ed.findViewById(R.id.ln_pn_filter_con)).getChildAt(ed instanceof EditorActivity ? 2 : 1)
                    .performClick();
            idle();
        }
        ((ViewGroup) ((CropPanel) top.getChildAt(0)).findViewById(R.id.ln_pn_filter_con)).getChildAt(k).performClick();
        Intent i = shadowOf(ed).getNextStartedActivityForResult().intent;
        assertTrue(expected == null || expected.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    @SuppressWarnings("unchecked")
    private static Activity run(Intent i) throws Exception {
        // The tool is built from the class named in the intent's component and is given the intent
        // itself, so it sees the same extras.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
    }

    /** Hands the finished tool's result back to the editor. */
    private static void finish(Activity ed, Intent i, Activity tool) {
        // Idling first runs any posted work that finishes the tool; the second idle lets the
        // editor process the result it has just received.
        idle();
        assertTrue(tool.isFinishing());
        shadowOf(ed).receiveResult(i, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        idle();
    }

}
