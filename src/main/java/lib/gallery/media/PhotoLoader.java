/*
 * Runs one synchronous media-store query over external images, newest first, and turns its rows
 * into ImageItem lists that it hands to a callback before returning. The query helper copies five
 * columns per row as strings, in a fixed order that both loaders index by position. Album loading
 * keeps the first row seen for each bucket. Album-photo loading filters the query by bucket id.
 * Query failures and callback exceptions are logged, not thrown.
 */
package lib.gallery.media;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the media store: one item per album (bucket), or the photos of
 * one album. The callback runs on the calling thread once the query is read.
 */
public class PhotoLoader {
    private static final String TAG = "PhotoLoader";

    public interface PhotoCallback {
        void onLoaded(List<ImageItem> items) throws Exception;
    }

    public static void loadAlbums(Activity activity, PhotoCallback callback) {
        // Insertion order is kept, and rows arrive newest first, so albums are ordered by their
        // newest photo and each album's path is that newest photo.
        Map<Long, ImageItem> albums = new LinkedHashMap<>();
        for (String[] row : query(activity, null, null)) {
            long bucketId = Long.parseLong(row[1]);
            // Later rows of a bucket already seen are skipped; three photos in one bucket give one
            // album item.
            if (!albums.containsKey(bucketId)) {
                // Column order is id, bucket id, bucket name, path, display name, so row[3] is the
                // path and row[2] the album name.
                albums.put(bucketId, new ImageItem(bucketId, row[3], row[2]));
            }
        }
        deliver(callback, new ArrayList<>(albums.values()));
    }

    public static void loadAlbumPhotos(Activity activity, long albumId, PhotoCallback callback) {
        List<ImageItem> photos = new ArrayList<>();
        // Bucket id is bound as a selection argument and compared as text by the query.
        for (String[] row : query(activity, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(albumId)})) {
            // Photo items carry the image id, its path and its display name, keeping the query's
            // newest-first order.
            photos.add(new ImageItem(Long.parseLong(row[0]), row[3], row[4]));
        }
        deliver(callback, photos);
    }

    /**
     * Rows of id, bucket id, bucket name, path and display name.
     */
    private static List<String[]> query(Activity activity, String selection, String[] args) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME
        };
        List<String[]> rows = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor yields no rows, so the callback still runs with an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String[] row = new String[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // getColumnIndexOrThrow throws if a projected column is missing, which the
                    // catch below turns into a log line plus whatever rows were read so far.
                    row[i] = cursor.getString(cursor.getColumnIndexOrThrow(projection[i]));
                }
                rows.add(row);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "query: " + e.getMessage());
        }
        return rows;
    }

    private static void deliver(PhotoCallback callback, List<ImageItem> items) {
        try {
            // The callback may throw checked exceptions; they are logged here so loading never
            // fails the caller.
            callback.onLoaded(items);
        } catch (Exception e) {
            Log.d(TAG, "onLoaded: " + e.getMessage());
        }
    }
}
