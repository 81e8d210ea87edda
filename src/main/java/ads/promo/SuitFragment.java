/*
 * Shows a tabbed grid of pictures listed in a JSON file in Firebase Storage. The list is
 * downloaded when the stored day of month differs from today; otherwise a private cached copy is
 * read. onCreate stores the activity and preferences, and onViewCreated chooses between download
 * and cache. Both paths end in parseSuitList, which fills the static pages and suitsByPage and
 * then builds the pager. The static nested pager adapter, child page and grid adapter read that
 * static state, together with remoteBase and suitListener, instead of holding their own copies.
 */
package ads.promo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velrenix.womensaree.activity.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.stickers.StickerFragment;
import com.womenfashion.photosuit.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuitFragment extends Fragment
{
    private static final String TAG = SuitFragment.class.getSimpleName();
    /**
     * Set in onCreate; it is static so the child pages read their lock flags from the same file.
     */
    private static SharedPreferences prefs;
    public static StorageReference storageRef;

    /**
     * Set in onCreate and used by the child pages and the grid adapter for context, the rewarded
     * dialog and the cache file; the instance created last sets it.
     */
    private static Activity activity;
    private FirebaseStorage storage;
    private ViewPager viewPager;
    /**
     * Replaced in onViewCreated by getRemotePath() with a trailing slash; each image URL is this
     * base followed by a page-relative path.
     */
    private static String remoteBase = "hghghd";
    /**
     * Set by newInstance and shared by every instance and child page.
     */
    protected static SuitSelectListener suitListener;

    /**
     * Page names in the order of the list's numbered keys; they also give the pager's page count
     * and tab titles.
     */
    private static List<String> pages = new ArrayList<>();
    /**
     * Maps each page name to paths of the form page + "/" + file name.
     */
    private static Map<String,List<String>> suitsByPage = new HashMap<>();
    private TextView emptyView;
    private TabLayout tabLayout;

    /**
     * Each child page overwrites this when its view is created, so it holds the paths of the page
     * built last.
     */
    private static String[] currentSuitPaths;


    public interface SuitSelectListener
    {
        /**
         * The full picture location is basePath followed by selectedSuitPath.
         */
        void onSuitSelected(String basePath,String selectedSuitPath);
    }

    public SuitFragment()
    {
        storage = FirebaseStorage.getInstance();

    }

    /**
     * The list file's path in storage. This and the three below name the backgrounds list;
     * the suits and stickers lists override them.
     */
    protected String getListFilePath()
    {
        return AppPrefs.getInstance().getBgFilePath();
    }

    /**
     * The base path the list's pictures are loaded from.
     */
    protected String getRemotePath()
    {
        return AppPrefs.getInstance().getBgRemotePath();
    }

    /**
     * The private cached copy of the list file.
     */
    protected String getCacheFileName()
    {
        return "bggg.txt";
    }

    /**
     * The preference that keeps the day the list was last downloaded.
     */
    protected String getDateKey()
    {
        return "cloudbgreadingdate";
    }

    /**
     * The prefix of the per-page lock flags.
     */
    protected String getLockKey()
    {
        return "bglockPos";
    }

    /**
     * The preference that keeps the tab selected last.
     */
    protected String getLastIndexKey()
    {
        return "lastIndexSelected";
    }

    private int getReadingDate()
    {
        // Day of month of the last download, or 0 when none has happened or the last parse failed.
        return prefs.getInt(getDateKey(),0);
    }

    private int getLastIndexSelected()
    {
        return prefs.getInt(getLastIndexKey(),0);
    }

    private void showPager()
    {

        // Tabs are only built while isAdded() holds and getContext() is non-null. Otherwise the
        // list is parsed but nothing is shown.
        if (!isAdded())
            return;
        if (getContext() == null)
            return;
        // Tabs appear with one page or more. An empty list leaves the empty view as it was.
        if (pages.size() > 0) {
            // A new adapter is built on every successful parse, so a reload replaces the existing
            // tabs.
            SuitPagerAdapter adapter = new SuitPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // The saved tab is applied to both the pager and the tab strip so they stay in step.
            viewPager.setCurrentItem(getLastIndexSelected());
            tabLayout.getTabAt(getLastIndexSelected()).select();
            hideEmptyView();

        }
    }

    public static SuitFragment newInstance(SuitSelectListener listener)
    {
        // The listener goes into the static field read by every child page; the fragment itself
        // gets no arguments.
        suitListener = listener;
        return new SuitFragment();

    }

    private void hideEmptyView()
    {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView()
    {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.nodataavailable);

        }
    }

    /**
     * Joins the lines with their line breaks dropped, which leaves a JSON document intact, then
     * closes the reader and the file behind it.
     */
    private String readAll(java.io.Reader reader) throws IOException
    {
        StringBuilder sb = new StringBuilder();

        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Downloads the list file to a temp file and copies it to the private "bggg.txt". It then
     * records today's day and parses the copy. The failure path and the IOException paths parse
     * the cached copy instead. The temp file is deleted once read or failed.
     */
    private void downloadSuitList()
    {
        // The list path below is resolved against the storage root.
        storageRef = this.storage.getReference();

        String filePath = getListFilePath();
        // An empty stored path falls back to "bgg.txt" at the root.
        if (filePath.isEmpty()) {
            filePath = "bgg.txt";
        }
        StorageReference ref = storageRef.child(filePath);

        try {

            // If createTempFile throws, the outer catch falls back to the cached copy.
            final File localFile = File.createTempFile("bgg", "txt");
            FileDownloadTask task = ref.getFile(localFile);
            task.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>()
            {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot)
                {
                    try {
                        String data = readAll(new java.io.FileReader(localFile));
                        // The cache is written before parsing, so later opens on the same day read
                        // exactly this data.
                        try (FileOutputStream fos = activity.openFileOutput(getCacheFileName(), Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        }
                        // The day is saved before parsing; if the parse then fails, parseSuitList
                        // resets it to 0 so the next open downloads again.
                        saveReadingDate(Calendar.getInstance().get(Calendar.DATE));

                        // Parses the freshly written cache rather than data, so both paths go
                        // through loadCachedList.
                        loadCachedList();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        showEmptyView();
                        loadCachedList();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showEmptyView();
                        loadCachedList();
                    } finally {
                        localFile.delete();
                    }


                }

            });
            task.addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception exception)
                {
                    // After a failed download, any earlier cached copy is still shown.
                    Log.d(TAG, "BackgroundFrag.readFirebaseStorage Failure Exception" + exception.getMessage());
                    localFile.delete();
                    showEmptyView();
                    loadCachedList();
                }
            });


        } catch (IOException e) {

            e.printStackTrace();
            Log.d(TAG, "BackgroundFrag.readFirebaseStorage IOException" + e.getMessage());
            loadCachedList();
            showEmptyView();

        }
    }

    /**
     * Expects {"total_page":N,"files":{"1":name,...},"details":{name:[file,...]}}. For example,
     * total_page 2, files {"1":"Red","2":"Blue"} and details Red ["a.png"] give pages [Red, Blue]
     * and map Red to ["Red/a.png"].
     */
    private void parseSuitList(String data)
    {
        // Parsing still runs after this; for null or empty data, one of the catch blocks below
        // handles the exception and also resets the day.
        if (data == null || data.isEmpty()) {
            showEmptyView();

        }
        try {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int totalPages = jsonObject.getInt("total_page");
                // pages is cleared only after total_page has been read, so a list without that key
                // leaves the previous pages as they were.
                pages.clear();
                JSONObject pageNames = jsonObject.getJSONObject("files");
                for (int i = 0; i < totalPages; i++) {
                    // Keys run from "1" to total_page; a missing key throws JSONException.
                    pages.add(pageNames.getString(i + 1 + ""));

                }
                suitsByPage.clear();
                JSONObject details = jsonObject.getJSONObject("details");
                for (String page : pages) {
                    List<String> suitPaths = new ArrayList<>();
                    // Each page named in files must have an array in details, or JSONException is
                    // thrown.
                    JSONArray fileNames = details.getJSONArray(page);
                    for (int j = 0; j < fileNames.length(); j++) {
                        suitPaths.add(page + "/" + fileNames.getString(j));

                    }
                    suitsByPage.put(page, suitPaths);


                }
                // Reached only when every page parsed without an exception.
                showPager();

            } catch (JSONException e) {
                e.printStackTrace();
                // Day of month is never 0, so this makes the next onViewCreated download again.
                saveReadingDate(0);
                showEmptyView();
            }

        } catch (Exception e) {
            e.printStackTrace();
            saveReadingDate(0);
            showEmptyView();

        }
    }

    private void loadCachedList()
    {

        // This is the private copy that downloadSuitList writes; without it the empty view is
        // shown.
        File file = new File(activity.getFilesDir(), getCacheFileName());
        if (file.isFile() && file.exists()) {
            try {
                parseSuitList(readAll(new java.io.FileReader(file)));

            } catch (IOException e) {
                e.printStackTrace();
                showEmptyView();
            }

        } else {
            showEmptyView();
        }
    }

    private void saveReadingDate(int date)
    {
        prefs.edit().putInt(getDateKey(), date).apply();
    }

    private void saveLastIndexSelected(int index)
    {
        prefs.edit().putInt(getLastIndexKey(), index).apply();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        remoteBase = getRemotePath();
        // For example, "bg" becomes "bg/", and an empty path becomes "/".
        if (!remoteBase.endsWith("/")) remoteBase += "/";

        AdManager.showBanner(getContext(), (LinearLayout) view.findViewById(R.id.adConatiner));



        tabLayout = view.findViewById(R.id.suitTab);
        viewPager = view.findViewById(R.id.suit_view_pager);
        emptyView = view.findViewById(R.id.nodata);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The selected tab is remembered so the next pager build reopens it.
                saveLastIndexSelected(position);
            }
        });


        // Refresh the list from storage once per day, otherwise use the cached copy
        if (getReadingDate() != Calendar.getInstance().get(Calendar.DATE)) {
            // Only the day of month is compared. For example, stored 14 and today 15 downloads;
            // stored 15 reads the cache, even when the 15th was in an earlier month.
            downloadSuitList();

        } else {
            loadCachedList();

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both fields are static and set before onViewCreated needs them; the last created
        // instance's values are the ones used.
        activity = getActivity();
        prefs = getActivity().getSharedPreferences("womensrashhprefn", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.suit_fragment, container, false);
        ((RelativeLayout) view.findViewById(R.id.cross_rl_suitfrag)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The close button and the done button both just go back.
                activity.onBackPressed();
            }
        });

        ((RelativeLayout) view.findViewById(R.id.done_rl_suitfrag)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.onBackPressed();
            }
        });

        return view;


    }


    /**
     * Builds one page's grid from the static lists. It needs the parent to have parsed them, and
     * it must be hosted as a child of a SuitFragment for the lock key.
     */
    public static class SuitChildFragment extends Fragment
    {


        private int pageIndex = 0;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            GridView gridView = view.findViewById(R.id.gridView_suitchild);
            final RelativeLayout layout = view.findViewById(R.id.imageView_layout_suit);
            // posarg is 1-based from the pager adapter, so subtracting 1 gives the index into
            // pages; for example, posarg 3 gives page index 2.
            pageIndex = getArguments().getInt("posarg") - 1;
            String page = pages.get(pageIndex);
            List<String> paths = suitsByPage.get(page);
            currentSuitPaths = new String[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                currentSuitPaths[i] = paths.get(i);
            }
            gridView.setAdapter(new SuitImageAdapter(activity, currentSuitPaths));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    if (suitListener != null) {

                        // The adapter returns the page-relative path, such as "Red/a.png"; the
                        // listener receives the base separately.
                        String selectedSuitPath = ((SuitImageAdapter) parent.getAdapter()).getSuitPath(position);

                        suitListener.onSuitSelected(remoteBase, selectedSuitPath);
                    }

                }
            });

            // The first four pages are always unlocked
            final String lockKey = ((SuitFragment) getParentFragment()).getLockKey();
            boolean lockedSuit = prefs.getBoolean(lockKey + pageIndex, true);
            // The lock flag is per list and page index, stored under the list's lock key plus the
            // index, and defaults to locked. The flag is ignored for pages 0 to 3.
            if (pageIndex < 4) {
                layout.setVisibility(View.GONE);
            } else if (lockedSuit) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }

            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((BaseActivity) activity).showRewardedVideoDialog(true, new StickerFragment.RewardCallback()
                    {
                        @Override
                        public void onRewarded()
                        {
                            try {
                                // runOnUiThread keeps the view change on the UI thread, whatever
                                // thread calls onRewarded; any exception is dropped.
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // Writes the same key that is read above, so the page
                                        // stays unlocked when it is rebuilt.
                                        editor.putBoolean(lockKey + pageIndex, false);
                                        editor.apply();
                                        layout.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    });

                }
            });


        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.suitchildfragment, container, false);
        }
    }


    /**
     * Creates child pages on demand. Its count and titles read pages directly, so it must be built
     * after parsing.
     */
    public static class SuitPagerAdapter extends FragmentPagerAdapter
    {
        public SuitPagerAdapter(androidx.fragment.app.FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = new SuitChildFragment();
            Bundle args = new Bundle();
            // Stored 1-based; SuitChildFragment subtracts 1 again.
            args.putInt("posarg", position + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return pages.size();

        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return pages.get(position);


        }
    }

    public static class SuitImageAdapter extends BaseAdapter
    {
        private Context context;
        String[] suitPaths;
        private int imageWidth;
        private int imageHeight;

        public SuitImageAdapter(Context context, String[] suitPaths)
        {
            this.context = context;
            this.suitPaths = suitPaths;


            // Thumbnails are requested at 110 by 150 dp converted to pixels, then center-cropped.
            this.imageWidth = (int) PromoHelper.dpToPx(110);
            this.imageHeight = (int) PromoHelper.dpToPx(150);
        }

        public String getSuitPath(int index)
        {
            return suitPaths[index];

        }

        @Override
        public int getCount()
        {
            return suitPaths.length;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the path; getSuitPath gives the path.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused, and only its image is replaced.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.suit_fragment_row, null);
            }

            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_suit_frag_row);

            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop().override(imageWidth, imageHeight);
                // The URL is remoteBase plus the path; for example, "bg/" + "Red/a.png" gives
                // "bg/Red/a.png". Glide is given the application context, so the load is not tied
                // to this page's lifecycle.
                com.bumptech.glide.RequestBuilder<Drawable> glider = com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(remoteBase + suitPaths[position]);
                glider.apply(options);
                glider.into(imageView);
            } catch (Exception e) {
                // On failure the row is still returned, and its image is left as it was.
                Log.d(TAG, "BackgroundFrag.ImageAdapter getViewException" + e.getMessage());
            }
            return convertView;
        }
    }
}
