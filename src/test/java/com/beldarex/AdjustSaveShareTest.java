/*
 * Covers the path from the editor's save button through the adjust screen, saving, sharing and the
 * saved-pictures folder, using Robolectric with native graphics. An adjust screen is fed a 40x20
 * snapshot, red on the left half and blue on the right, and results are checked by rendering the
 * work view to a bitmap and reading pixels. Touches go through the window so the screen's own
 * touch handling moves the picture. A registered media provider records saved pictures, and
 * storage permissions are granted unless a test denies them.
 */
package com.beldarex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrenix.womensaree.WomenSareMenu;
import com.velrenix.womensaree.activity.EditorActivity;
import com.velrenix.womensaree.activity.FolderActivity;
import com.velrenix.womensaree.activity.ShareActivity;
import com.womenfashion.photosuit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import ads.promo.ImageSaver;
import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustSaveShareTest {

    private TestSupport.MediaProvider store;
    private Activity adjust;
    private View work;

    @Before
    public void setUp() {
        // Screen setup and the media provider are registered before any activity is built, so
        // every test sees them.
        TestSupport.initScreen();
        store = TestSupport.registerMediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The next screen that activity started of the given class, or null. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Each call removes started intents from the queue until a match is found, so intents for
        // other screens are dropped and a matched one cannot be found twice.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Hands a 40x20 snapshot, red on the left and blue on the right, to the adjust screen. */
    private void openAdjust() {
        Bitmap snapshot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // Columns 0..19 are red and 20..39 blue, so any mirror or shift shows up at x = 5
                // and x = 35.
                snapshot.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        // The adjust screen reads its picture from this shared holder, so it must be set before
        // the activity is built.
        EditorBitmapHolder.getInstance().setBitmap(snapshot);
        adjust = Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().get();
        // Idling runs posted layout work so the work view has its size before pixels are read.
        shadowOf(Looper.getMainLooper()).idle();
        work = adjust.findViewById(R.id.rel_ed_work_view);
    }

    private int pixelOfWork(int x, int y) {
        // A fresh bitmap of the work view's current size captures exactly what the view draws.
        Bitmap shot = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        work.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /** A one-finger touch at (x, y) of the work area, sent through the screen's window. */
    private void touch(int action, float x, float y) {
        int[] at = new int[2];
        // Event coordinates must be in window space; adding the view's window offset lets callers
        // use work-area coordinates.
        work.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // Dispatching from the decor view sends the event down the normal hierarchy to whichever
        // view handles it.
        adjust.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    @Test
    public void editorSaveOpensAdjustScreenWithSnapshot() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View suit = editor.findViewById(R.id.suitView);
        // The editor's save opens the adjust screen, which is then built from the captured intent.
        editor.findViewById(R.id.ib_col_save).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(editor, SuitEditorAdjActivity.class)) != null);
        adjust = Robolectric.buildActivity(SuitEditorAdjActivity.class, next[0]).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) adjust.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The snapshot handed over has the suit view's size.
        assertEquals(suit.getWidth(), shown.getWidth());
        assertEquals(suit.getHeight(), shown.getHeight());
    }

    @Test
    public void adjustShowsSnapshotAndDragMovesIt() {
        openAdjust();
        assertEquals(Color.RED, pixelOfWork(5, 5));
        assertEquals(Color.BLUE, pixelOfWork(35, 5));
        // Dragging from (10,10) to (60,40) moves the picture by (50,30), so the red pixel at (5,5)
        // moves to (55,35) and the blue one at (35,5) to (85,35).
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        touch(MotionEvent.ACTION_UP, 60, 40);
        assertEquals(Color.RED, pixelOfWork(55, 35));
        assertEquals(Color.BLUE, pixelOfWork(85, 35));
        // After the move the top-left corner no longer shows the picture's red half.
        assertNotEquals(Color.RED, pixelOfWork(5, 5));
    }

    @Test
    public void flipMirrorsPicture() {
        openAdjust();
        adjust.findViewById(R.id.ib_col_flipY).performClick();
        // Flipping swaps the halves, so x = 5 now reads blue and x = 35 red.
        assertEquals(Color.BLUE, pixelOfWork(5, 5));
        assertEquals(Color.RED, pixelOfWork(35, 5));
    }

    @Test
    public void saveWritesPictureAndShareScreenSendsIt() throws Exception {
        openAdjust();
        adjust.findViewById(R.id.ib_col_save).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(adjust, ShareActivity.class)) != null);
        // The share screen gets the saved file's path in the IMG_PATH extra.
        File saved = new File(next[0].getStringExtra("IMG_PATH"));
        assertEquals(ImageSaver.getSaveFolder(adjust), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture is rendered at the work view's width, not the snapshot's 40 px.
        assertEquals(work.getWidth(), picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(5, 5));
        // Saving also registers the file with the media provider, whose fourth column holds the
        // path.
        assertEquals(saved.getPath(), store.rows.get(0)[3]);

        Activity share = Robolectric.buildActivity(ShareActivity.class, next[0]).setup().get();
        ImageView shown = share.findViewById(R.id.share_image);
        // The share screen shows the decoded saved file, compared pixel for pixel.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(picture));
        share.findViewById(R.id.share_button).performClick();
        // Sharing starts a chooser whose wrapped intent is an ACTION_SEND carrying the file URI as
        // its stream.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedSaveSaysSoAndKeepsTheEditorOpen() throws Exception {
        openAdjust();
        File folder = ImageSaver.getSaveFolder(adjust);
        // delete() only works on an empty folder; a plain file in its place makes writing the
        // picture fail.
        assertTrue(folder.delete() && folder.createNewFile()); // nothing can be written there
        adjust.findViewById(R.id.ib_col_save).performClick();
        // The failure is reported by a toast, while the screen stays open and the share screen is
        // never started.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(started(adjust, ShareActivity.class));
        assertFalse(adjust.isFinishing());
    }

    @Test
    public void saveWithoutStoragePermissionAsksAndSavesNothing() {
        // Denying overrides the grant made in setUp for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openAdjust();
        adjust.findViewById(R.id.ib_col_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving without permission asks for it with request code 0 and writes nothing.
        assertEquals(0, shadowOf(adjust).getLastRequestedPermission().requestCode);
        assertNull(started(adjust, ShareActivity.class));
        assertFalse(adjust.isFinishing());
    }

    @Test
    public void folderListsSavedPicturesTapPreviewsAndDeleteRemoves() throws Exception {
        File folder = ImageSaver.getSaveFolder(RuntimeEnvironment.getApplication());
        // Both pictures are written into the save folder and registered in the same bucket, so the
        // folder screen lists two.
        store.addImage(1, "saved", TestSupport.writePng(new File(folder, "a.png"), 10, 10, Color.RED));
        store.addImage(1, "saved", TestSupport.writePng(new File(folder, "b.png"), 10, 10, Color.BLUE));
        WomenSareMenu home = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
        home.findViewById(R.id.btnFolder).performClick();
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class, started(home, FolderActivity.class)).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        // Waits for both the adapter count and the laid-out children, as clicks below need real
        // child views.
        waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imageview_suit_frag_row);
        // A height above 100 shows the 10x10 picture was scaled up to the grid cell.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && thumb.getHeight() > 100);

        // Adapter items are file paths, which the share screen then receives.
        String tapped = (String) grid.getAdapter().getItem(1);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(tapped, started(screen, ShareActivity.class).getStringExtra("IMG_PATH"));

        String deleted = (String) grid.getAdapter().getItem(0);
        // Long-press opens a popup menu whose first entry is delete.
        assertTrue(grid.getChildAt(0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = popupList();
        assertEquals(screen.getString(R.string.delete_text), ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(menu.getChildAt(0), 0, menu.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting the first item leaves only the tapped one, both in the grid and in the media
        // provider.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(tapped, grid.getAdapter().getItem(0));
        assertEquals(1, store.rows.size());
        assertEquals(tapped, store.rows.get(0)[3]);
    }

    /** The list of the popup menu window the long press opened. */
    private static ListView popupList() throws Exception {
        // WindowManagerGlobal holds the root view of every window in mViews; the most recently
        // added window is the popup just opened.
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        ListView list = find(roots.get(roots.size() - 1));
        assertNotNull(list);
        return list;
    }

    private static ListView find(View view) {
        // Depth-first search returns the first ListView found in preorder, or null if there is
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The loop condition also checks for a ViewGroup, so a plain view yields no children and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
