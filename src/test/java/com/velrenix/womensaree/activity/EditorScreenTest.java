/*
 * Drives the photo editor screen under Robolectric with native graphics, feeding it generated PNG
 * files and checking its image views, started intents, dialogs and toasts. Each test builds the
 * activity through start, with or without a file URI as intent data, then reads the photo from the
 * suit_bg drawable, the suit from suit_src and the background from img_bg. Work that ends off the
 * main thread is awaited with waitFor and idle from the shared test support. Answers from other
 * screens are faked by taking the next intent started for a result and handing a reply back with
 * receiveResult. Panels open by clicking bottom-bar items by index, and overlays are the fragment
 * tagged "text".
 */
package com.velrenix.womensaree.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.beldarex.EditorBitmapHolder;
import com.beldarex.SuitEditorAdjActivity;
import com.lanbetec.activity.ImageSelectAcivity;
import com.quanozo.BgEraserActivity;
import com.stickers.StickerFragment;
import com.stickers.StickerListFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.womenfashion.photosuit.R;
import com.zendebex.CropPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import testsupport.TestSupport;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.touch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreenTest {

    /** A w x h picture, red on its left half and blue on its right half. */
    private static File photo(String name, int w, int h) throws Exception {
        // The whole picture is filled blue first, then columns 0 to w / 2 - 1 are painted red; for
        // w = 200 that is x 0..99 red and x 100..199 blue, which the flip and crop tests rely on.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int y = 0; y < h; y++) for (int x = 0; x < w / 2; x++) b.setPixel(x, y, Color.RED);
        // Written to the app's cache directory so that a file URI to it can be handed to the
        // activity or the picker result.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static EditorActivity start(File photo) {
        // The screen is set up before the activity is built so its layout gets real sizes.
        TestSupport.initScreen();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        // With no photo the intent carries no data, and the editor starts without a picture in
        // suit_bg.
        if (photo != null) in.setData(Uri.fromFile(photo));
        return Robolectric.buildActivity(EditorActivity.class, in).setup().get();
    }

    private static Bitmap bitmap(Drawable d) {
        // Null for any drawable that is not a BitmapDrawable, including no drawable at all, so
        // callers can wait until a bitmap shows.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static Bitmap photoOf(Activity a) {
        return bitmap(((ImageView) a.findViewById(R.id.suit_bg)).getDrawable());
    }

    private static int suitColor(Activity a) {
        Bitmap b = bitmap(((ImageView) a.findViewById(R.id.suit_src)).getDrawable());
        // Samples the centre pixel of the suit image; 0 stands for no bitmap drawable yet.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int assetColor(Activity a, int index) {
        try {
            // The index counts into the array that list("suits") returns, so item i of the suits
            // panel is matched against the i-th name in that array.
            Bitmap b = BitmapFactory.decodeStream(a.getAssets().open("suits/" + a.getAssets().list("suits")[index]));
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        } catch (java.io.IOException e) {
            // An unreadable asset fails the test instead of returning a colour.
            throw new AssertionError(e);
        }
    }

    /** Item i of a panel's strip (the bottom bar or a sub-panel). */
    private static View item(View panel, int i) {
        // Reaches the strip through the panel's first child, that child's second child, then the
        // view with id ln_pn_filter_con; a change to that nesting in the panel layouts breaks
        // every item lookup.
        ViewGroup strip = ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(1).findViewById(R.id.ln_pn_filter_con);
        return strip.getChildAt(i);
    }

    private static void click(View v) {
        // Each click lets the main looper run so that posted work and dialogs are in place before
        // the next check.
        v.performClick();
        idle();
    }

    /** Change photo button, then the picker's answer: the given file. */
    private static ShadowActivity.IntentForResult pickPhoto(EditorActivity a, File f) {
        // The button with id ib_col_flipY is the one that starts the photo picker, as
        // changePhotoButtonPicksAnotherPhoto checks.
        click(a.findViewById(R.id.ib_col_flipY));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Replies RESULT_OK with the file's URI as data, which is what the editor reads as the
        // picked photo.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return pick;
    }

    private static View openPanel(Activity a, int i) {
        click(item(a.findViewById(R.id.panel_bottommenu), i));
        // An opened panel is placed as the first child of frame_top; the back test shows it is
        // removed from there on close.
        return ((ViewGroup) a.findViewById(R.id.frame_top)).getChildAt(0);
    }

    private static Fragment overlay(EditorActivity a) {
        // Galleries, stickers and text all show as a fragment under the tag "text", so one lookup
        // covers each overlay.
        return a.getSupportFragmentManager().findFragmentByTag("text");
    }

    @Test
    public void startedWithPhotoShowsPhotoDefaultSuitAndBottomBarAndOpensCrop() throws Exception {
        File file = photo("p.png", 200, 300);
        EditorActivity a = start(file);
        // Index 7 is the suit shown first, matching the selected item 7 in
        // eachSuitItemPutsItsSuitOn.
        waitFor(() -> photoOf(a) != null && suitColor(a) == assetColor(a, 7));
        assertEquals(200, photoOf(a).getWidth());
        assertEquals(Color.RED, photoOf(a).getPixel(10, 10));
        // Six children in the bottom strip: the indices 0 to 5 that openPanel uses elsewhere.
        assertEquals(6, ((ViewGroup) item(a.findViewById(R.id.panel_bottommenu), 0).getParent()).getChildCount());
        // Starting with a photo also starts the crop screen for that same photo URI.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        assertEquals(Uri.fromFile(file), crop.intent.getData());
    }

    @Test
    public void cropScreenOpensOnThePhotoAndItsCropReplacesThePhoto() throws Exception {
        EditorActivity a = start(photo("p.png", 200, 300));
        waitFor(() -> photoOf(a) != null);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        View view = root.getChildAt(0);
        // s is the scale that fits the 200 x 300 photo inside the crop view; for a 400 x 600 view
        // s = 2, and the frame's corner then lies at (400, 600).
        float w = view.getWidth(), h = view.getHeight(), s = Math.min(w / 200, h / 300);
        float cx = (w + 200 * s) / 2, cy = (h + 300 * s) / 2; // bottom right corner of the frame
        // through the screen, just inside the corner: Done must not cover the handle
        root.dispatchTouchEvent(touch(ACTION_DOWN, cx - 5, cy - 5));
        // Dragging that corner to the view's centre (keeping the same 5 px offset) halves the
        // frame to 100 x 150, the top-left quarter.
        root.dispatchTouchEvent(touch(ACTION_MOVE, w / 2 - 5, h / 2 - 5));
        root.dispatchTouchEvent(touch(ACTION_UP, w / 2 - 5, h / 2 - 5));
        // The second child of the crop root is Done; its result is handed back to the editor just
        // as the system would.
        click(root.getChildAt(1));
        assertTrue(crop.isFinishing());
        shadowOf(a).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> photoOf(a).getWidth() == 100);
        assertEquals(150, photoOf(a).getHeight());
        // The top-left quarter lies wholly in the red left half, so even its far corner at (99,
        // 149) is red.
        assertEquals(Color.RED, photoOf(a).getPixel(99, 149)); // the top left quarter
    }

    @Test
    public void eachSuitItemPutsItsSuitOn() throws Exception {
        EditorActivity a = start(null);
        View panel = openPanel(a, 0);
        // Item 7 is selected before any click, matching the default suit.
        assertTrue(item(panel, 7).isSelected());
        for (int i = 0; i < a.getAssets().list("suits").length; i++) {
            int index = i;
            click(item(panel, i));
            // Each click is checked by colour: the centre of the shown suit must equal the centre
            // of that asset.
            waitFor(() -> suitColor(a) == assetColor(a, index));
        }
    }

    @Test
    public void colourButtonPaintsTheBackgroundAndRemoveClearsIt() throws Exception {
        EditorActivity a = start(null);
        View panel = openPanel(a, 1);
        click(item(panel, 2));
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the picker without choosing gives opaque red, as the next assertion expects.
        click(picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        View background = a.findViewById(R.id.img_bg);
        assertEquals(0xffff0000, ((ColorDrawable) background.getBackground()).getColor());
        // Item 3 clears the colour back to transparent rather than removing the drawable.
        click(item(panel, 3));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void galleryButtonSetsThePickedPictureAsBackground() throws Exception {
        TestSupport.MediaProvider media = TestSupport.registerMediaStore();
        // The fake media store must hold the green image before the editor starts so the gallery
        // grid shows it at position 0.
        media.addImage(1, "Camera", TestSupport.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.png"), 40, 40, Color.GREEN));
        EditorActivity a = start(null);
        click(item(openPanel(a, 1), 0));
        ((GridView) overlay(a).getView().findViewById(R.id.gv_ip_photo)).performItemClick(null, 0, 0);
        idle();
        assertNull(overlay(a));
        assertEquals(Color.GREEN, bitmap(a.findViewById(R.id.img_bg).getBackground()).getPixel(5, 5));
    }

    @Test
    public void cameraButtonSetsTheTakenPhotoAsBackground() throws Exception {
        // The camera item is expected to need mounted external storage, so the state is set before
        // it is clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditorActivity a = start(null);
        click(item(openPanel(a, 1), 1));
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(6, camera.requestCode);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera: it writes a 30 x 30 yellow PNG to the output URI the editor
        // asked for, then answers RESULT_OK with no data, so the editor must read the file it
        // named.
        TestSupport.writePng(new File(out.getPath()), 30, 30, Color.YELLOW);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Color.YELLOW, bitmap(a.findViewById(R.id.img_bg).getBackground()).getPixel(5, 5));
    }

    @Test
    public void flipMirrorsThePhoto() throws Exception {
        EditorActivity a = start(photo("p.png", 200, 300));
        waitFor(() -> photoOf(a) != null);
        click(a.findViewById(R.id.ib_col_flipX));
        // After a mirror the blue right half is on the left: (0, 0) turns blue and the far corner
        // (199, 299) turns red.
        assertEquals(Color.BLUE, photoOf(a).getPixel(0, 0));
        assertEquals(Color.RED, photoOf(a).getPixel(199, 299));
    }

    @Test
    public void photoDragsPinchesAndRotates() throws Exception {
        EditorActivity a = start(photo("p.png", 200, 300));
        waitFor(() -> photoOf(a) != null);
        ImageView bg = a.findViewById(R.id.suit_bg);
        View suitView = a.findViewById(R.id.suitView);
        float[] origin = {0, 0}, moved = {0, 0};
        // Maps the photo's (0, 0) through its image matrix before and after the drag, so the check
        // does not depend on where the photo was first placed.
        bg.getImageMatrix().mapPoints(origin);
        suitView.dispatchTouchEvent(touch(ACTION_DOWN, 10, 10));
        suitView.dispatchTouchEvent(touch(ACTION_MOVE, 40, 50));
        suitView.dispatchTouchEvent(touch(ACTION_UP, 40, 50));
        bg.getImageMatrix().mapPoints(moved);
        // A drag from (10, 10) to (40, 50) must shift the photo by exactly (30, 40).
        assertEquals(origin[0] + 30, moved[0], 0.01);
        assertEquals(origin[1] + 40, moved[1], 0.01);
        // fingers 100 px apart, level, move to 200 px apart, upright: twice the size, a quarter turn
        suitView.dispatchTouchEvent(touch(ACTION_DOWN, 100, 100));
        // The second pointer goes down with index 1 packed into the action, as a real second
        // finger would.
        suitView.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        suitView.dispatchTouchEvent(touch(ACTION_MOVE, 150, 0, 150, 200));
        float[] v = new float[9];
        bg.getImageMatrix().getValues(v);
        // Scale 2 at a quarter turn gives a matrix with scale entries 2 cos 90° = 0 and skew
        // entries ±2 sin 90° = ±2; abs allows either turn direction.
        assertEquals(0, v[Matrix.MSCALE_X], 0.01);
        assertEquals(2, Math.abs(v[Matrix.MSKEW_Y]), 0.01);
    }

    @Test
    public void changePhotoButtonPicksAnotherPhoto() throws Exception {
        EditorActivity a = start(null);
        ShadowActivity.IntentForResult pick = pickPhoto(a, photo("q.png", 60, 80));
        assertEquals(ImageSelectAcivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is expected with request code 5.
        assertEquals(5, pick.requestCode);
        waitFor(() -> photoOf(a) != null && photoOf(a).getWidth() == 60);
    }

    @Test
    public void heightBarMovesTheSuitDown() throws Exception {
        EditorActivity a = start(null);
        View bar = a.findViewById(R.id.suitHeight_SeekBar), suit = a.findViewById(R.id.suit_src);
        int[] tops = new int[2];
        for (int i = 0; i < 2; i++) {
            // Touches at a quarter and at three quarters of the bar's height, reading the suit's
            // top after each.
            float y = bar.getHeight() * (i == 0 ? 0.25f : 0.75f);
            bar.dispatchTouchEvent(touch(ACTION_DOWN, 5, y));
            bar.dispatchTouchEvent(touch(ACTION_UP, 5, y));
            idle();
            tops[i] = suit.getTop();
        }
        // Both tops are below the view's top edge, and the lower touch puts the suit lower.
        assertTrue(tops[0] > 0);
        assertTrue(tops[1] > tops[0]);
    }

    @Test
    public void saveOpensAdjustScreenWithSnapshotOfTheSuitView() throws Exception {
        EditorActivity a = start(photo("p.png", 200, 300));
        waitFor(() -> photoOf(a) != null);
        // Drops the crop screen started at launch so the next started activity is the one started
        // by save.
        shadowOf(a).getNextStartedActivity();
        click(a.findViewById(R.id.ib_col_save));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SuitEditorAdjActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        View suitView = a.findViewById(R.id.main_suit_view);
        // The snapshot passed on through the holder must have exactly the size of main_suit_view.
        Bitmap shot = EditorBitmapHolder.getInstance().getBitmapCopy();
        assertEquals(suitView.getWidth() + "x" + suitView.getHeight(), shot.getWidth() + "x" + shot.getHeight());
    }

    @Test
    public void bottomItemsOpenCropToolsEraserStickersAndText() throws Exception {
        EditorActivity a = start(null);
        assertTrue(openPanel(a, 2) instanceof CropPanel);
        openPanel(a, 3);
        ShadowActivity.IntentForResult eraser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BgEraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
        // The eraser is expected as a started-for-result screen with request code 7.
        assertEquals(7, eraser.requestCode);
        openPanel(a, 4);
        assertTrue(overlay(a) instanceof StickerFragment);
        // Back removes the sticker overlay before item 5 is opened, so the lookup finds the new
        // one.
        a.onBackPressed();
        idle();
        openPanel(a, 5);
        assertTrue(overlay(a) instanceof StickerListFragment);
        // While an overlay shows, the top bar is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.top_bar_ac).getVisibility());
    }

    @Test
    public void backRemovesOverlayThenClosesPanelThenAsksToLeave() throws Exception {
        EditorActivity a = start(null);
        click(item(openPanel(a, 1), 0));
        assertEquals(View.GONE, a.findViewById(R.id.top_bar_ac).getVisibility());
        a.onBackPressed();
        idle();
        assertNull(overlay(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_bar_ac).getVisibility());
        ViewGroup top = a.findViewById(R.id.frame_top);
        assertEquals(1, top.getChildCount());
        a.onBackPressed();
        // Two seconds of looper time let the panel's closing finish before its removal is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, top.getChildCount());
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The neutral button of the exit dialog is the one that leaves the editor.
        click(exit.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(a.isFinishing());
    }

    @Test
    public void hintShowsOnEachNewPhotoUntilDontShowAgain() throws Exception {
        EditorActivity a = start(photo("p.png", 200, 300));
        waitFor(() -> photoOf(a) != null);
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // Positive keeps the hint on: the same dialog must show again for the next photo.
        click(hint.getButton(AlertDialog.BUTTON_POSITIVE));
        pickPhoto(a, photo("q.png", 60, 80));
        waitFor(() -> photoOf(a).getWidth() == 60);
        assertTrue(hint.isShowing());
        // Negative stops the hint, so after the third photo it stays closed.
        click(hint.getButton(AlertDialog.BUTTON_NEGATIVE));
        pickPhoto(a, photo("r.png", 70, 80));
        waitFor(() -> photoOf(a).getWidth() == 70);
        assertFalse(hint.isShowing());
    }

    @Test
    public void unreadablePhotoAndCancelledCameraLeaveTheEditorAsItWas() throws Exception {
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "n.png");
        // Three bytes that no image decoder reads as a picture.
        java.nio.file.Files.write(notAPicture.toPath(), new byte[]{1, 2, 3});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditorActivity a = start(notAPicture);
        // Drops the crop request the editor starts for the given file.
        shadowOf(a).getNextStartedActivityForResult();
        click(item(openPanel(a, 1), 1));
        // A cancelled camera is answered with a toast naming the result and no background change.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("RESULT!=RESULT_OK", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300); // the decode thread has ended
        idle();
        // Neither the unreadable photo nor the cancelled camera may set an image, and the activity
        // stays open.
        assertNull(photoOf(a));
        assertNull(a.findViewById(R.id.img_bg).getBackground());
        assertFalse(a.isFinishing());
    }
}
