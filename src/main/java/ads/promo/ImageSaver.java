package ads.promo;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.womenfashion.photosuit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves finished pictures as PNG files in the app's folder under Pictures and records each one in
 * the media store with its path, which FolderActivity uses to delete it again.
 */
public class ImageSaver {

    /**
     * The app's save folder, made when missing.
     */
    public static File getSaveFolder(Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // mkdirs also makes any missing parent folders.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Writes the bitmap under the given name, or under a new time-stamped one when name is null,
     * and answers the file's path, or null when the file could not be written.
     */
    public static String saveImage(Bitmap bitmap, Context context, String name) {
        // A null name gets a millisecond time stamp; a given name that already exists is
        // overwritten.
        if (name == null) {
            name = "IMG_" + System.currentTimeMillis() + ".png";
        }
        File file = new File(getSaveFolder(context), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A file that failed to write is never put into the media store.
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }
}
