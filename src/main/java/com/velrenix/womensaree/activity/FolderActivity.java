/*
 * Shows the images in the app's save folder as a grid. On creation it reads the folder from
 * ImageSaver, and a FolderLoadTask fills the shared imagePaths list through the adapter, one path
 * at a time. Tapping a cell opens ShareActivity with that path. Long-pressing a cell shows a menu,
 * and choosing from it removes the entry from the list and deletes its MediaStore row.
 */
package com.velrenix.womensaree.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;

import ads.promo.AdManager;
import ads.promo.ImageSaver;

import com.bumptech.glide.Glide;

import com.womenfashion.photosuit.R;

import java.io.File;
import java.util.ArrayList;

public class FolderActivity extends BaseActivity {

    /**
     * Shared by the load task, the adapter and the click listener; it changes only on the UI
     * thread, through the adapter.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    FolderAdapter adapter;
    /**
     * Static so the load task can read it; it is set in onCreate before the task starts.
     */
    public static File folderDir;

    FolderLoadTask loadTask;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The size check guards taps on an empty list, and the tapped position is used
            // directly as the list index.
            if (imagePaths != null && imagePaths.size() > 0) {
                Intent previewIntent = new Intent(FolderActivity.this, ShareActivity.class);
                previewIntent.putExtra("IMG_PATH", imagePaths.get(position));
                // Tells ShareActivity that the preview was opened from this folder screen.
                previewIntent.putExtra("FOLDER_ACTIVITY","FOLDER");
                startActivityForResult(previewIntent, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);

        folderDir= ImageSaver.getSaveFolder(this);

        try {
            GridView gridView = findViewById(R.id.gridview);
            adapter = new FolderAdapter(this);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    PopupMenu popup = new PopupMenu(FolderActivity.this, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.folder_item_long_click_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any item chosen from this menu removes the long-pressed position.
                            adapter.removePath(position);
                            return true;
                        }
                    });

                    popup.show();
                    return true;
                }
            });
        } catch (Exception e) {
        }

        try {
            // Loading starts on every creation, and the task clears the list before it adds paths.
            loadTask = new FolderLoadTask(adapter);
            loadTask.execute();
        } catch (Exception e) {
        }

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public class FolderLoadTask extends AsyncTask<Void, String, Void> {
        File folder;
        FolderAdapter adapter;

        public FolderLoadTask(FolderAdapter adapter) {
            this.adapter = adapter;

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // listFiles returns null when the folder does not exist or is not a directory; in
                // that case the grid stays empty.
                File[] images = folder.listFiles();
                if (images == null) {
                    return null;
                }
                for (File f : images) {
                    // Each path is sent to the UI thread as soon as it is found, so the grid fills
                    // while the listing goes on; cancellation is checked after each publish.
                    publishProgress(f.getAbsolutePath());

                    if (isCancelled()) {
                        break;

                    }

                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread, so the list never changes while getView is reading it.
            adapter.addPath(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {

            // Reads the static folder on the UI thread before the background step runs, and clears
            // any paths left from an earlier load.
            folder = folderDir;
            adapter.clearPaths();
            super.onPreExecute();
        }
    }

    public class FolderAdapter extends BaseAdapter {

        public Context context;
        private LayoutInflater inflater = null;

        public FolderAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        void addPath(String path) {
            imagePaths.add(path);
            // Each added path refreshes the grid at once.
            notifyDataSetChanged();

        }

        void clearPaths() {
            imagePaths.clear();

        }

        void removePath(int position) {
            // The path is read before removal because afterwards the index no longer points to it.
            String path = imagePaths.get(position);
            imagePaths.remove(position);
            deleteMediaEntry(new File(path));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row view is reused, and a new one is inflated only when none is given.
            if (view == null) {
                view = inflater.inflate(R.layout.suit_fragment_row, null);
            }
            ImageView image = view.findViewById(R.id.imageview_suit_frag_row);

            // Glide loads the image at the path into the cell.
            Glide.with(FolderActivity.this).load(imagePaths.get(position)).into(image);
            return view;
        }

    }

    private void deleteMediaEntry(final File file) {

        final ContentResolver contentResolver = getContentResolver();

        String projection[] = {MediaStore.Images.Media._ID};
        // Looks up the MediaStore image whose DATA column equals the file's absolute path.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);

        // If no row matches, nothing is deleted; the list entry is already gone either way.
        if (cursor.moveToFirst()) {
            long mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
            contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId),null, null);
        }

        cursor.close();
    }

}
