/*
 * Drives the adjust screen under Robolectric with a 100x100 red picture placed in
 * EditorBitmapHolder before the screen is built. Each test clicks items of the bottom bar and of
 * the panels they open, then checks the work area's background or the shown picture. Every test
 * goes through openBottomItem, which clicks a bottom-bar item, drains the main looper and returns
 * the first child of frame_top as the opened panel. item then indexes that panel's own strip.
 * Results are read through backgroundColor, which accepts a plain colour or a bitmap background,
 * so colour, gallery, camera and online choices are all checked the same way.
 */
package com.beldarex;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.quanozo.BgEraserActivity;
import com.quanozo.BitmapCache;
import com.stickers.StickerFragment;
import com.womenfashion.photosuit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import ads.promo.AppPrefs;
import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;
import static testsupport.TestSupport.idle;

/**
 * The adjust screen's bottom bar: the Background panel and online backgrounds list set the work
 * area's background, Erase edits the picture, Stickers opens the stickers list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustToolsTest {

    /**
     * Kept beside adjust so a test can recreate the screen; after recreate, adjust and work still
     * refer to the first, destroyed instance.
     */
    private ActivityController<SuitEditorAdjActivity> controller;
    private SuitEditorAdjActivity adjust;
    private View work;

    @Before
    public void setUp() {
        // The picture goes into the holder before setup() so it is there when the screen is
        // created. Red lets the erase test recognise the picture the screen hands on. CAMERA is
        // granted before the screen is built, because the camera test expects a capture intent to
        // be started.
        TestSupport.initScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        EditorBitmapHolder.getInstance().setBitmap(picture);
        controller = Robolectric.buildActivity(SuitEditorAdjActivity.class).setup();
        adjust = controller.get();
        work = adjust.findViewById(R.id.rel_ed_work_view);
    }

    /** Item i of the strip of a panel: the bottom bar or a panel opened above it. */
    private static View item(View panel, int i) {
        // The bottom bar and the panels share the id ln_pn_filter_con, so the view passed in
        // decides which strip is searched. i is a child position with no bounds check, so a wrong
        // index returns null.
        return ((ViewGroup) panel.findViewById(R.id.ln_pn_filter_con)).getChildAt(i);
    }

    private View openBottomItem(int i) {
        item(adjust.findViewById(R.id.panel_bottommenu), i).performClick();
        // Idling lets work posted by the click finish before frame_top is read. For items that
        // start an activity or a fragment instead of a panel, callers ignore the returned view.
        idle();
        return ((ViewGroup) adjust.findViewById(R.id.frame_top)).getChildAt(0);
    }

    private static void click(View v) {
        v.performClick();
        // Handlers, dialogs and fragment transactions posted by the click have all run before the
        // caller asserts.
        idle();
    }

    private int backgroundColor() {
        Drawable d = work.getBackground();
        // A colour choice leaves a ColorDrawable and a picture choice a BitmapDrawable. Pixel (5,
        // 5) lies inside even the smallest test image, which is 20x20.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor()
                : ((BitmapDrawable) d).getBitmap().getPixel(5, 5);
    }

    @Test
    public void colourAndRemoveSetTheWorkBackground() {
        // Background panel: item 2 opens a colour dialog, which is confirmed untouched and must
        // give opaque red; item 3 must then clear the background to transparent.
        View panel = openBottomItem(0);
        click(item(panel, 2));
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertEquals(0xffff0000, backgroundColor());
        click(item(panel, 3));
        assertEquals(Color.TRANSPARENT, backgroundColor());
    }

    @Test
    public void galleryAndCameraPutThePictureBehind() throws Exception {
        // A single 40x40 green image in bucket 1, Camera, so the picker grid has exactly one cell,
        // at position 0.
        TestSupport.MediaProvider media = TestSupport.registerMediaStore();
        media.addImage(1, "Camera", TestSupport.writePng(new File(adjust.getCacheDir(), "g.png"), 40, 40, Color.GREEN));
        View panel = openBottomItem(0);
        click(item(panel, 0));
        // Item 0 shows the gallery as a fragment tagged "text". Picking cell 0 must remove that
        // fragment, show top_bar_editor again and put the green picture behind the work area.
        Fragment gallery = adjust.getSupportFragmentManager().findFragmentByTag("text");
        ((GridView) gallery.getView().findViewById(R.id.gv_ip_photo)).performItemClick(null, 0, 0);
        idle();
        assertNull(adjust.getSupportFragmentManager().findFragmentByTag("text"));
        assertEquals(View.VISIBLE, adjust.findViewById(R.id.top_bar_editor).getVisibility());
        assertEquals(Color.GREEN, backgroundColor());

        // Storage is reported mounted before the camera item is clicked. The test writes a yellow
        // PNG at the EXTRA_OUTPUT path itself, as a camera would, then returns RESULT_OK with no
        // data intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(item(panel, 1));
        ShadowActivity.IntentForResult camera = shadowOf(adjust).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestSupport.writePng(new File(out.getPath()), 30, 30, Color.YELLOW);
        shadowOf(adjust).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Color.YELLOW, backgroundColor());
    }

    @Test
    public void galleryRecreatedWithItsScreenCallsNoDestroyedScreen() throws Exception {
        TestSupport.MediaProvider media = TestSupport.registerMediaStore();
        media.addImage(1, "Camera", TestSupport.writePng(new File(adjust.getCacheDir(), "g.png"), 40, 40, Color.GREEN));
        click(item(openBottomItem(0), 0));
        // After recreate, the gallery fragment is restored on the new screen. A pick made there
        // must not set a picture on the old screen's work view, which the work field still
        // references.
        controller.recreate();
        Fragment gallery = controller.get().getSupportFragmentManager().findFragmentByTag("text");
        ((GridView) gallery.getView().findViewById(R.id.gv_ip_photo)).performItemClick(null, 0, 0);
        idle();
        assertFalse(work.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void onlineBackgroundPutsTheCachedPictureBehind() throws Exception {
        File bucket = Files.createTempDirectory("bucket").toFile();
        // The list file names two pages, p1 and p2, with one file each, and is found through the
        // photosuit.storage property.
        try (FileWriter list = new FileWriter(new File(bucket, "bg.txt"))) {
            list.write("{\"total_page\":2,\"files\":{\"1\":\"p1\",\"2\":\"p2\"},\"details\":{\"p1\":[\"a.png\"],\"p2\":[\"b.png\"]}}");
        }
        System.setProperty("photosuit.storage", bucket.getPath());
        AppPrefs.getInstance().setBgFilePath("bg.txt");
        // The remote path is local, and p1a.png joins the page name p1 and the file name a.png.
        // The expected cyan can therefore come only from this cached file in backgrounddb.
        AppPrefs.getInstance().setBgRemotePath("http://127.0.0.1:9/");
        TestSupport.writePng(new File(adjust.getFilesDir(), "backgrounddb/p1a.png"), 20, 20, Color.CYAN);
        try {
            click(openBottomItem(0).findViewById(R.id.staticIcon));
            Fragment list = adjust.getSupportFragmentManager().findFragmentByTag("text");
            // staticIcon opens the online list. Its grid appears asynchronously, so waitFor polls
            // until it exists and again until the background has become a bitmap.
            waitFor(() -> list.getView().findViewById(R.id.gridView_suitchild) != null);
            ((GridView) list.getView().findViewById(R.id.gridView_suitchild)).performItemClick(null, 0, 0);
            waitFor(() -> work.getBackground() instanceof BitmapDrawable);
            assertEquals(Color.CYAN, backgroundColor());
        } finally {
            // Cleared in finally so later tests in the same JVM never read this temporary bucket,
            // even after a failed assertion.
            System.clearProperty("photosuit.storage");
        }
    }

    @Test
    public void eraseEditsThePictureAndStickersOpensTheList() {
        // Bottom item 2 starts BgEraserActivity for a result with the red picture in BitmapCache.
        // A transparent bitmap stored there stands for the eraser's output, and after RESULT_OK
        // imageView must show it.
        openBottomItem(2);
        ShadowActivity.IntentForResult eraser = shadowOf(adjust).getNextStartedActivityForResult();
        assertEquals(BgEraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
        assertEquals(Color.RED, BitmapCache.getInstance().takeBitmap().getPixel(5, 5));
        Bitmap erased = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        BitmapCache.getInstance().setBitmap(erased);
        shadowOf(adjust).receiveResult(eraser.intent, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) adjust.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(Color.TRANSPARENT, shown.getPixel(5, 5));

        // Item 3 opens StickerFragment under the same "text" tag, and back must remove that
        // fragment rather than leave the screen.
        openBottomItem(3);
        assertTrue(adjust.getSupportFragmentManager().findFragmentByTag("text") instanceof StickerFragment);
        adjust.onBackPressed();
        idle();
        assertNull(adjust.getSupportFragmentManager().findFragmentByTag("text"));
    }
}
