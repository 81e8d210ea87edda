/*
 * Base activity that shows promo ads, fetches images into per-type folders under internal storage,
 * and tracks on-demand module installs with a progress dialog. Sticker, background and suit images
 * share one path: a cached file with content is used directly; otherwise Glide fetches the remote
 * image, the bitmap is written as PNG, and the saved file is passed on. Stickers go onto the
 * canvas given to setStickerView, which must be called before any sticker is added. Backgrounds,
 * suits and installed modules reach subclasses through overridable hooks. The install listener is
 * registered in onResume and removed in onPause, and it shares the progress dialog and the
 * downloading flag with showDownloadProgress.
 */
package com.velrenix.womensaree.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import ads.promo.AdManager;
import ads.promo.AppPrefs;
import ads.promo.MarketLauncherTask;
import ads.promo.PromoHelper;
import ads.promo.SuitFragment;
import ads.promo.SuitListFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import com.stickers.StickerFragment;
import com.view.StickerView;
import com.womenfashion.photosuit.R;

import sticker.core.DrawableSticker;
import sticker.core.Sticker;
import sticker.core.TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate, so it is set before onResume first registers the listener on it.
     */
    protected SplitInstallManager splitManager;
    /**
     * One dialog per activity, shared by showDownloadProgress and the install listener, which both
     * show and dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until setStickerView is called; addStickerToView uses it without a check, so stickers
     * added before then cannot be placed.
     */
    private StickerView stickerView;
    /**
     * Gates the progress dialog: showDownloadProgress shows it only while this is true. It resets
     * to false in onCreate and whenever the listener dismisses the dialog, so set it to true
     * before requesting a module to see progress.
     */
    protected boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* show an interstitial on every other activity start */
        if (PromoHelper.activityStartCount % 2 == 0) {
            // With the counter starting at zero, starts 1, 3, 5 and so on show the ad, because the
            // check runs before the increment.
            AdManager.showInterstitial(this, "");
        }
        PromoHelper.activityStartCount++;

        progressDialog = new ProgressDialog(this);
        downloading = false;
        splitManager = SplitInstallManagerFactory.create(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause to pair with the registration in onResume, so status
        // updates reach this activity only while it is in the foreground and are missed while
        // paused.
        splitManager.unregisterListener(installListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        splitManager.registerListener(installListener);

        super.onResume();
        // Checked on every resume, so a new non-cancelable update dialog appears each time the
        // stored code is 2 or more.
        if (2 <= AppPrefs.getInstance().getRestrVersionCode()) {
            showUpdateDialog();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed after super.attachBaseContext so this activity can reach code and resources
        // from modules installed at runtime.
        SplitCompat.install(this);

    }

    /* hides the border and icons of the sticker view */
    private void hideStickerControls() {
        if (stickerView != null) {
            stickerView.setShowIcons(false);
            stickerView.setShowBorder(false);
        }
    }

    /**
     * Stores the canvas and wires its callbacks. Clicks and touches on a sticker reveal its border
     * and icons, and a touch on the background hides them through hideStickerControls.
     */
    public void setStickerView(StickerView view) {
        Log.i("BaseActivity", "stickerView initialise");
        this.stickerView = view;
        view.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                updateStickerSelection(sticker);
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                stickerView.setShowBorder(true);
                stickerView.setShowIcons(true);
                updateStickerSelection(sticker);
            }

            @Override
            public void onStickerRemoved(Sticker sticker) {
                updateStickerSelection(sticker);
            }

            @Override
            public void onStickerTouched(Sticker sticker) {
                stickerView.setShowBorder(true);
                stickerView.setShowIcons(true);
                updateStickerSelection(sticker);
            }

            @Override
            public void onStickerResized(Sticker sticker) {
                updateStickerSelection(sticker);
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                }
            }

            @Override
            public void onBackgroundTouched() {
                hideStickerControls();
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                updateStickerSelection(sticker);

            }


        });
    }

    /* adds a sticker from the local cache, downloading it first if missing */
    public void addPathToView(String dirName, String basePath, String relativePath) {
        Log.i("BaseActivity", "addPathToView");

        // Slashes are stripped to flatten the path into one file name. For example, "a/b/c.png"
        // becomes "abc.png", so "a/bc.png" and "ab/c.png" map to the same cached file.
        String fileName = relativePath.replace("/", "");
        String dirPath = getOrCreateDir(dirName);
        final File file = new File(dirPath, fileName);
        // A cached file is reused with no network check; only a miss needs a connection. An
        // empty file is a download that never finished, so it counts as a miss.
        if (file.isFile() && file.length() > 0) {
            // A cache hit still goes through Glide, so the sticker appears asynchronously, not
            // before this method returns.
            loadStickerFile(file);
        } else if (isNetworkAvailable(this)) {
            try {
                // The empty file is created before the download finishes. If the download never
                // completes, it stays empty and the next call downloads it again.
                file.createNewFile();
                RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                // The URL is basePath and the raw relativePath joined with no separator,
                // so basePath must end with a slash when one is needed.
                request.load(basePath + relativePath);

                request.into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        FileOutputStream out = null;

                        try {
                            out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            // The sticker is loaded back from the saved file, not from the bitmap
                            // in memory, so fresh and cached stickers take the same path.
                            loadStickerFile(file);

                        } catch (FileNotFoundException e) {
                            Log.d("BaseActivity", "File not found: " + e.getMessage());
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException error) {
                                error.printStackTrace();
                            }
                        }
                    }


                });


            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when there is no cached file with content and no active network.
            Toast.makeText(this, "please connect to internet!!!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Decodes the file with Glide and adds the result to the canvas when it is ready. If setting
     * up the request throws, the file is deleted so the next addPathToView call downloads it again
     * instead of reusing a bad copy.
     */
    private void loadStickerFile(final File file) {
        try {
            RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
            request.load(file);
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    addStickerToView(bitmap);
                }


            });
        } catch (Exception e) {
            file.delete();
        }
    }

    private void addStickerToView(Bitmap bitmap) {
        Log.i("BaseActivity", "addStickerToView");

        // Each call wraps the bitmap in a new drawable sticker, so adding the same image twice
        // gives two independent stickers.
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
        stickerView.addSticker(sticker);
    }

    private void updateStickerSelection(Sticker sticker) {
        if (sticker instanceof DrawableSticker) {
        }
    }

    /**
     * Reports only whether an active network exists, not whether it actually reaches the internet.
     * A connected network with no route still counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.restrict_msg);
        // Not cancelable and with only a positive button, so the user can leave it only through
        // the update action.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                final String appPackageName = getPackageName(); // package name of the app
                // The store URL is built from this app's own package name, so it opens this app's
                // listing.
                final String url="https://play.google.com/store/apps/details?id=" + appPackageName;
                new MarketLauncherTask(BaseActivity.this).execute(new String[] { url });
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void resetStickerView() {
        // Hides the selection border and icons, for example before the canvas is captured, and
        // leaves the stickers in place.
        hideStickerControls();
    }
    public void showBackgroundFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment's two callback values are passed in order: the first becomes the base of
        // the URL, and the second is appended to it and flattened into the cached file name.
        SuitFragment backgroundFragment = SuitFragment.newInstance(new SuitFragment.SuitSelectListener() {
            @Override
            public void onSuitSelected(String path, String url) {
                downloadBackground(path, url);
            }

        });
        // The fragment is added, not replaced, so each call stacks another fragment in the
        // container under the same tag.
        transaction.add(R.id.rel_content, backgroundFragment, "text");
        transaction.commit();
    }

    public void showSuitFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SuitListFragment suitListFragment = SuitListFragment.newInstance(new SuitListFragment.SelectListener() {
            @Override
            public void onSelected(String path, String url) {
                downloadSuit(path, url);
            }

        });
        transaction.add(R.id.rel_content, suitListFragment, "text");
        transaction.commit();
    }

    /**
     * Follows the same cache-or-download steps as addPathToView, but uses the fixed "backgrounddb"
     * folder and hands the saved file to onBackgroundFileReady instead of the sticker canvas.
     */
    private void downloadBackground(String basePath, String relativePath) {
        String fileName = relativePath.replace("/", "");
        String dirPath = getOrCreateDir("backgrounddb");
        final File file = new File(dirPath, fileName);
        if (file.isFile() && file.length() > 0) {
            onBackgroundFileReady(file);
        } else if (isNetworkAvailable(this)) {
            try {
                file.createNewFile();
                RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                request.load(basePath + relativePath);
                request.into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        FileOutputStream out = null;

                        try {
                            out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            onBackgroundFileReady(file);

                        } catch (FileNotFoundException e) {
                            Log.d("BaseActivity", "File not found: " + e.getMessage());
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException error) {
                                error.printStackTrace();
                            }
                        }
                    }


                });


            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "please connect to internet!!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same steps as downloadBackground, using the fixed "suitdb" folder and ending in
     * onSuitFileReady.
     */
    private void downloadSuit(String basePath, String relativePath) {
        String fileName = relativePath.replace("/", "");
        String dirPath = getOrCreateDir("suitdb");
        final File file = new File(dirPath, fileName);
        if (file.isFile() && file.length() > 0) {
            onSuitFileReady(file);
        } else if (isNetworkAvailable(this)) {
            try {
                file.createNewFile();
                RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                request.load(basePath + relativePath);
                request.into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        FileOutputStream out = null;

                        try {
                            out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            onSuitFileReady(file);

                        } catch (FileNotFoundException e) {
                            Log.d("BaseActivity", "File not found: " + e.getMessage());
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException error) {
                                error.printStackTrace();
                            }
                        }
                    }


                });


            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "please connect to internet!!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hook that does nothing by default. Subclasses override it to use the cached background file,
     * which is called both on a cache hit and after a fresh download is saved.
     */
    protected void onBackgroundFileReady(File file) {

    }

    /**
     * Hook that does nothing by default. Subclasses override it to receive the suit file once it
     * is cached locally.
     */
    protected void onSuitFileReady(File file) {

    }

    /**
     * Resolves a folder under the app's internal files directory. For example, "suitdb" gives the
     * files path plus "/suitdb". The path is returned even if mkdirs does not create the folder.
     */
    protected String getOrCreateDir(String dirName) {
        String fileLocation = getFilesDir().getAbsolutePath()
                + File.separator + dirName;
        File directory = new File(fileLocation);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return fileLocation;
    }

    class InstallListener implements SplitInstallStateUpdatedListener {
        @Override
        public void onStateUpdate(SplitInstallSessionState state) {
            // The switch runs once per module in the session, so a finished session with several
            // modules dismisses the dialog once and calls onModuleInstalled once per name.
            for (final String moduleName : state.moduleNames()) {
                // react to the split-install session status code
                switch (state.status()) {
                    // Downloading and installing both update the same percentage dialog, so the
                    // message continues through both phases.
                    case SplitInstallSessionStatus.DOWNLOADING:
                        showDownloadProgress(state);
                        break;

                    case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                        try {
                            // A confirmation request starts the intent sender the session
                            // supplies; the result of that screen is not handled here.
                            startIntentSender(state.resolutionIntent().getIntentSender(), null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case SplitInstallSessionStatus.INSTALLING:
                        showDownloadProgress(state);
                        break;

                    case SplitInstallSessionStatus.INSTALLED:
                        // From Android 8.0 (API 26) on, the application info is refreshed so the
                        // newly installed split is visible to the app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.d("devtest", String.valueOf(Build.VERSION.SDK_INT));
                            SplitInstallHelper.updateAppInfo(getApplicationContext());
                        }

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            // The flag is cleared only when the dialog was showing. If the dialog
                            // never appeared, downloading keeps its current value.
                            downloading = false;
                        }
                        // Posted to the UI thread so subclass code in onModuleInstalled can touch
                        // views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onModuleInstalled(moduleName);
                            }
                        });
                        break;

                    case SplitInstallSessionStatus.FAILED:
                        // A failed session only logs the error code and closes the dialog; the
                        // module is not requested again here.
                        Log.e("BaseActivity", "Error " + state.errorCode() + " for module " + moduleName);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            downloading = false;
                        }
                        break;

                }
            }
        }
    }

    /**
     * Hook that does nothing by default. It receives each installed module name on the UI thread.
     */
    protected void onModuleInstalled(String moduleName) {

    }

    /**
     * A single instance, so the unregister in onPause removes the same object that onResume
     * registered.
     */
    private InstallListener installListener = new InstallListener();

    public void showDownloadProgress(SplitInstallSessionState progress) {
        if (downloading) {
            progressDialog.setCancelable(false);
            // Multiplying by 100 before the integer division keeps the percentage from dropping to
            // zero. For example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
            long percent = (progress.bytesDownloaded() * 100L) / progress.totalBytesToDownload();
            progressDialog.setMessage("Please wait..." + percent + "%");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }


    /**
     * Cancelable, unlike the update dialog. Yes closes the dialog and hands the callback to the
     * rewarded ad; No only closes it, so the callback is not passed on.
     */
    public void showRewardedVideoDialog(boolean isOnline, final StickerFragment.RewardCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.RewardedVideo_watch_title);
        builder.setMessage(R.string.rewarded_video_mesage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                AdManager.showRewardedAd(BaseActivity.this, callback);
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
}
