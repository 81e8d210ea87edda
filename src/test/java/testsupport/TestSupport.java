package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.promo.PromoHelper;

import static org.junit.Assert.assertTrue;

/**
 * Shared test setup: real picture files, the screen metrics the home screen records, and a small
 * media store provider in the host's place.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * What WomenSareMenu does before any other screen opens: PromoHelper keeps the screen size.
     */
    public static void initScreen() {
        PromoHelper.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs what is due on the main looper, which Robolectric keeps paused.
     */
    public static void idle() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until done holds, while other threads (Glide, Volley, tasks) work;
     * fails after 30 seconds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Up to 1500 rounds of 20 ms, about 30 seconds; done is checked before each round, so a
        // condition already true returns without idling, and ok keeps the last answer.
        for (int i = 0; i < 1500 && !(ok = done.getAsBoolean()); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(ok);
    }

    /**
     * One event with a finger at each (x, y) pair.
     */
    public static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is dropped; no values give an event with no pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order, 0 to n - 1.
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Times 0, precision 1. For pointer down or up the caller encodes the pointer index in
        // action.
        return MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A PNG file of the given size filled with one colour.
     */
    public static File writePng(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Registers an in-memory media store for images and answers it, so rows can be added.
     */
    public static MediaProvider registerMediaStore() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Images table of the media store: query with no selection or one "column = ?" condition,
     * insert, and delete by row Uri.
     */
    public static class MediaProvider extends ContentProvider {
        private static final String[] COLUMNS = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME
        };
        public final List<Object[]> rows = new ArrayList<>();

        public void addImage(long bucketId, String bucketName, File file) {
            // Id is one more than the row count; values follow the COLUMNS order.
            rows.add(new Object[]{(long) rows.size() + 1, bucketId, bucketName, file.getAbsolutePath(), file.getName()});
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A null projection returns every column.
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                // Only the selection's first word is used, as a column name, and its value is
                // compared as text with args[0]; e.g. "bucket_id = ?" with {"7"} matches 7L.
                if (selection != null && !String.valueOf(row[column(selection.split(" ")[0])]).equals(args[0])) {
                    continue;
                }
                Object[] out = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    out[i] = row[column(columns[i])];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = rows.size() + 1;
            // Inserted rows have bucket 0 and an empty bucket name.
            rows.add(new Object[]{id, 0L, "", values.getAsString(MediaStore.Images.Media.DATA),
                    values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)});
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            long id = ContentUris.parseId(uri);
            // Answers 1 when any row with that id went, else 0.
            return rows.removeIf(row -> (long) row[0] == id) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report no rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        private static int column(String name) {
            for (int i = 0; i < COLUMNS.length; i++) {
                if (COLUMNS[i].equals(name)) {
                    return i;
                }
            }
            // Also thrown for a projection or selection column outside COLUMNS.
            throw new IllegalArgumentException(name);
        }
    }
}
