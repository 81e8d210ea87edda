/*
 * Checks how the home screen's Start dialog leads to the editor, through the photo picker or the
 * camera, and what happens without permission or on cancel. startAndChoose grants the given
 * permissions, builds WomenSareMenu and hands over to choose, which clicks btnStart and one option
 * of the dialog and asserts that the dialog closes. started reads results from the queue of
 * activities the home screen started. The picker is built from the captured intent, and its result
 * is fed back to the home screen through receiveResult.
 */
package com.lanbetec.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.velrenix.womensaree.WomenSareMenu;
import com.velrenix.womensaree.activity.EditorActivity;
import com.womenfashion.photosuit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import lib.gallery.media.ImageItem;
import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    /**
     * The gallery tests grant both of these; the permission test grants none.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private WomenSareMenu home;

    /** Opens the home screen with the given permissions and picks Gallery or Camera in Start's dialog. */
    private void startAndChoose(int choice, String... granted) {
        // Called with no arguments, this grants nothing, which is how the permission test begins.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        home = Robolectric.buildActivity(WomenSareMenu.class).setup().get();
        choose(choice);
    }

    private void choose(int choice) {
        home.findViewById(R.id.btnStart).performClick();
        // The latest dialog is the one btnStart just showed. Idling after the option click lets
        // posted work run before the test checks that the dialog closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** The next screen the home screen started whose class or action is target, or null. */
    private Intent started(String target) {
        // getNextStartedActivity removes each intent it returns, so unmatched intents are dropped
        // and a later call sees only later starts. The null check on the component covers intents
        // that carry only an action, such as the capture intent.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (target.equals(i.getAction()) || i.getComponent() != null && target.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static void click(AdapterView<?> list, int position) {
        // The item id comes from the adapter, so a listener receives the id a real tap would pass;
        // no child view is given.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void galleryListsAlbumsAndTappedPhotoOpensEditor() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        TestSupport.MediaProvider store = TestSupport.registerMediaStore();
        // Bucket 7 holds one photo and bucket 9 two. The picker therefore lists two albums with
        // Saved second, and first shows album 0's single photo.
        store.addImage(7, "Camera", TestSupport.writePng(new File(dir, "c1.png"), 8, 8, 0xFFFF0000));
        store.addImage(9, "Saved", TestSupport.writePng(new File(dir, "s1.png"), 8, 8, 0xFF00FF00));
        File wanted = TestSupport.writePng(new File(dir, "s2.png"), 8, 8, 0xFF0000FF);
        store.addImage(9, "Saved", wanted);

        startAndChoose(R.id.gallery_gallery_camera_dialog, STORAGE);
        Intent pick = started(ImageSelectAcivity.class.getName());
        // A real ImageSelectAcivity is built from the started intent so its own result can be
        // checked. That result is then handed to the home screen, which must open EditorActivity
        // on the same file Uri.
        Activity picker = Robolectric.buildActivity(ImageSelectAcivity.class, pick).setup().get();
        AdapterView<?> albums = picker.findViewById(R.id.lv_ip_album);
        AdapterView<?> photos = picker.findViewById(R.id.gv_ip_photo);
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Saved", ((ImageItem) albums.getAdapter().getItem(1)).getName());
        assertEquals(1, photos.getAdapter().getCount());

        // Choosing Saved shows its two photos; position 1 is expected to be s2.png, the last one
        // added.
        click(albums, 1);
        assertEquals(2, photos.getAdapter().getCount());
        click(photos, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(wanted), shadowOf(picker).getResultIntent().getData());

        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Uri.fromFile(wanted), started(EditorActivity.class.getName()).getData());
    }

    @Test
    public void cameraCapturesIntoNewFileAndOpensEditorOnIt() throws Exception {
        // With storage mounted and only CAMERA granted, the capture file must already exist in the
        // public Pictures directory when the intent goes out. RESULT_OK with no data must then
        // open the editor on that file's Uri.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startAndChoose(R.id.camera_gallery_camera_dialog, Manifest.permission.CAMERA);
        Intent capture = started(MediaStore.ACTION_IMAGE_CAPTURE);
        File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(output.isFile());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getParentFile());

        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(output), started(EditorActivity.class.getName()).getData());
    }

    @Test
    public void withoutStoragePermissionGalleryAsksInsteadOfOpening() {
        // Nothing is granted, so the gallery choice must start no picker and instead request
        // READ_EXTERNAL_STORAGE under request code 0.
        startAndChoose(R.id.gallery_gallery_camera_dialog);
        assertNull(started(ImageSelectAcivity.class.getName()));
        assertEquals(0, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void cancelledPickOrCaptureOpensNoEditor() {
        // Back in the picker produces its cancel result, which is handed on unchanged. choose is
        // then reused on the same home screen for a cancelled capture, and the drained queue must
        // hold no editor start.
        startAndChoose(R.id.gallery_gallery_camera_dialog, STORAGE[0], STORAGE[1], Manifest.permission.CAMERA);
        Intent pick = started(ImageSelectAcivity.class.getName());
        Activity picker = Robolectric.buildActivity(ImageSelectAcivity.class, pick).setup().get();
        picker.onBackPressed();
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        choose(R.id.camera_gallery_camera_dialog);
        shadowOf(home).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        assertNull(started(EditorActivity.class.getName()));
    }
}
