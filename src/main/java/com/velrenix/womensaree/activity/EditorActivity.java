/*
 * Hosts the photo-suit editor: a SuitView shows a background, a suit image and stickers, a
 * BottomPanel drives its tools, and top-bar buttons flip, change the photo or save. Each editing
 * tool runs as its own activity. openEditorTool puts the current bitmap into a static holder and
 * starts the tool with a request code, and onActivityResult reads the result back from the
 * matching holder and sets it on the view. Photos come in through the intent data, the image
 * picker (code 5), the cropper or the camera (code 6). Saving draws a snapshot of the view and
 * passes it through EditorBitmapHolder to SuitEditorAdjActivity.
 */
package com.velrenix.womensaree.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ads.promo.AdManager;
import ads.promo.BitmapHolder;
import ads.promo.PromoHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import coloreditor.activity.ColorEditorActivity;

import com.beldarex.EditorBitmapHolder;
import com.beldarex.SuitEditorAdjActivity;
import com.facecrop.activity.FaceCropActivity;
import com.welbeto.activity.FeatureCutActivity;
import com.lanbetec.activity.ImageSelectAcivity;
import com.lanbetec.activity.ImageSelectFragment;
import com.quanozo.BgEraserActivity;
import com.quanozo.BitmapCache;
import com.quanozo.EraserActivity;
import com.zendebex.BackgroundPanel;
import com.zendebex.BottomPanel;
import com.stickers.StickerFragment;
import com.stickers.StickerListFragment;
import com.stickers.StickerManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.view.SuitView;
import com.widgets.VerticalSeekBar;
import com.womenfashion.photosuit.R;

import facecrop.data.FaceCropData;
import image.utils.BitmapUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class EditorActivity extends BaseActivity {

    private SuitView suitView; // It is Used To hold different Background Image & Suit Image & sticker.
    private BottomPanel bottomPanel; // It is Used for Hold DifferentType Of Button Displayed at Bottom
    /**
     * Last snapshot drawn from the suit view when saving; written in onPreExecute, read in
     * doInBackground and recycled in onDestroy.
     */
    private Bitmap snapshotBitmap;
    /**
     * Bitmap last decoded by loadSuitImage; each new decode recycles the one before it, and
     * onDestroy recycles the last one.
     */
    private Bitmap suitBitmap;
    private ImageButton flipXButton, saveButton;
    ImageView changePhotoButton;
    /**
     * Listener passed to openCamera; it receives the file Uri of the captured photo when request
     * code 6 returns OK.
     */
    private BackgroundPanel.ImageUriListener pendingCallback;
    /**
     * Back-button confirmation, built once in onCreate; onBackPressed shows it or dismisses it.
     */
    private AlertDialog exitDialog;
    /**
     * Shown when a save starts and dismissed in onPostExecute whether or not the save worked.
     */
    private ProgressDialog progressDialog;
    /**
     * Absolute path of the file the camera is asked to write to; set by openCamera and read back
     * in the code 6 result.
     */
    String cameraPath;

    private void startCrop(Uri uri) {
        // The cropper returns through onActivityResult with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, where the cropped Uri is loaded as the suit
        // image.
        CropImage.activity(uri).start(this);
    }

    public void showTextStickerFragment() {

        // Hides the top bar while the overlay is up; onBackPressed makes it visible again when it
        // removes the fragment tagged "text".
        findViewById(R.id.top_bar_ac).setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Every overlay added by this activity uses the tag "text", and that tag is how
        // onBackPressed finds the overlay to remove.
        ft.add(R.id.rel_content, new StickerListFragment(), "text");
        // Unlike commit, commitAllowingStateLoss does not throw if the activity's state has
        // already been saved.
        ft.commitAllowingStateLoss();
    }

    public void showStickerFragment() {

        // Adds the sticker overlay without hiding the top bar; a back press still removes it
        // through the shared "text" tag.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.rel_content, new StickerFragment(), "text");
        ft.commit();
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Null bitmaps and bitmaps already recycled are skipped, so calling this twice on the same
        // bitmap does nothing the second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes on a worker thread and posts to the UI thread only when decoding gave a bitmap. A
     * null decode leaves suitBitmap and the view's current image as they were.
     */
    private void loadSuitImage(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.gc();
                // The decode is bounded by the screen width and height stored in PromoHelper.
                final Bitmap bitmap = BitmapUtils.getInstance().loadScaledBitmap(EditorActivity.this, uri, PromoHelper.screenWidth, PromoHelper.screenHeight);
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The previous bitmap is recycled here on the UI thread, so another
                            // load cannot recycle it while the view copies it.
                            if (suitBitmap != null && !suitBitmap.isRecycled()) {
                                suitBitmap.recycle();
                            }
                            suitBitmap = bitmap;
                            // The activity may be finishing by the time the decode ends; in that
                            // case the bitmap is kept in the field but not shown.
                            if (!isFinishing() && suitBitmap != null) {
                                suitView.setSuitInputBitmap(suitBitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }


    private void loadDefaultSuit() {
        try {
            String suitNames[] = getAssets().list("suits");
            String suitPath = "suits/";
            // Picks the eighth asset name in the order list returns. With fewer than eight entries
            // the index throws, and the exception is only printed, so the view gets no default
            // suit.
            int position = 7;
            suitView.loadAssetImage(suitPath + suitNames[position]);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void launchFilterActivity() {
        try {
            // The filter screen is started by class name inside this app's own package, with
            // request code 0; its result is read from BitmapHolder in onActivityResult.
            startActivityForResult(new Intent()
                    .setClassName(createPackageContext(getPackageName(), 0).getPackageName(),
                            "com.formation.filter.activity.FilterActivity"), 0);
        } catch (Exception e) {
            // On failure the stack trace and the package code path are logged, and the user sees
            // only a short toast.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Log.d("EditorActivity", writer.toString());
            Log.d("EditorActivity", getBaseContext().getPackageCodePath());
            Toast.makeText(this, "Error Launching", Toast.LENGTH_SHORT).show();
        }
    }

    public void openEditorTool(Class<?> activityClass) {
        // The request code chosen here decides which branch of onActivityResult reads the result
        // back. Any class not matched by these branches does nothing.
        if (activityClass == ColorEditorActivity.class) {
            FaceCropData.setInputBitmap(suitView.inputBitmap);
            startActivityForResult(new Intent(this, activityClass), 1);
        } else if (activityClass == FaceCropActivity.class) {
            FaceCropData.setInputBitmap(suitView.inputBitmap);
            startActivityForResult(new Intent(this, activityClass), 3);
        } else if (activityClass == FeatureCutActivity.class) {

            app.crop.BitmapCache.getInstance().setBitmap(suitView.inputBitmap);
            startActivityForResult(new Intent(this, activityClass), 4);
        } else if (activityClass == EraserActivity.class) {

            // Both the suit layer and the input photo are handed over, but the activity started is
            // BgEraserActivity, not the class passed in.
            com.quanozo.BitmapHolder.foregroundBitmap = suitView.suitBitmap;
            com.quanozo.BitmapHolder.backgroundBitmap = suitView.inputBitmap;
            BitmapCache.getInstance().setBitmap(suitView.inputBitmap);
            startActivityForResult(new Intent(this, BgEraserActivity.class), 7);
        }
    }


    @Override
    protected void onBackgroundFileReady(File file) {
        // Glide decodes the file off the main thread and calls onResourceReady on the main thread,
        // so the view can be updated directly from the callback.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.load(file);

        requestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                suitView.setSuitViewBackGround(resource);
            }
        });

    }

    @Override
    protected void onSuitFileReady(File file) {
        // Uses the same Glide loading path as the background, but the result replaces the suit
        // layer.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.load(file);

        requestBuilder.into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                suitView.setSuitBitmap(resource);
            }
        });
    }

    @Override
    protected void onModuleInstalled(String module) {
        // Only module names containing "formationfilter" start the filter screen; other modules
        // are ignored.
        if (module.contains("formationfilter")) {
            launchFilterActivity();
        }
    }


    /**
     * Saving draws the whole suit view into a bitmap on the UI thread, hands it to
     * EditorBitmapHolder off the UI thread and opens the adjust screen with it.
     */
    @Override
    public void resetStickerView() {
        // The superclass reset runs first and finishes before the snapshot is drawn in
        // onPreExecute.
        super.resetStickerView();

        // AsyncTask calls onPreExecute on the UI thread before doInBackground, so the snapshot
        // already exists when the background step reads it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A null snapshot means drawing it failed.
                    if (snapshotBitmap != null) {
                        EditorBitmapHolder.getInstance().setBitmap(snapshotBitmap);
                        // An empty string marks success; onPostExecute treats only null as
                        // failure.
                        return "";
                    }
                } catch (Error error) {
                } catch (Exception exception) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result == null) {
                    Toast.makeText(EditorActivity.this, "Saving failed, please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent gotoSuitEditorAdj = new Intent(EditorActivity.this, SuitEditorAdjActivity.class);
                startActivity(gotoSuitEditorAdj);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
                suitView.getView().invalidate();
                try {
                    // The snapshot uses the view's current width and height. A view not yet laid
                    // out has zero size, so createBitmap throws and the snapshot is left null.
                    snapshotBitmap = Bitmap.createBitmap(
                            suitView.getView().getWidth(),
                            suitView.getView().getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(snapshotBitmap);
                    // Draws the view, with everything it currently shows, into the snapshot
                    // through the canvas.
                    suitView.getView().draw(canvas);
                } catch (Error error) {
                    snapshotBitmap = null;
                } catch (Exception exception) {
                    snapshotBitmap = null;
                }
            }
        }.execute();
    }


    @Override
    public void showRewardedVideoDialog(final boolean isComplete, final StickerFragment.RewardCallback rewardCallback) {
        // The dialog can be cancelled; only the positive button shows the rewarded ad, and it
        // passes the sticker fragment's callback on to AdManager.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.RewardedVideo_watch_title);
        builder.setMessage(R.string.rewarded_video_mesage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AdManager.showRewardedAd(EditorActivity.this, rewardCallback);
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes match those used by launchFilterActivity (0), openEditorTool (1, 3, 4,
        // 7), the photo picker (5) and openCamera (6).
        switch (requestCode) {

            case 1:
                // A cancelled result only shows a toast, and the view keeps its current input.
                if (resultCode == RESULT_OK) {
                    Bitmap b = FaceCropData.getResultBitmap();
                    suitView.setSuitInputBitmap(b);
                } else {
                    Toast.makeText(this, "you have canceled",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case 0:
                if (resultCode == RESULT_OK) {
                    // The filter result replaces the input only when the holder returns a non-null
                    // bitmap.
                    Bitmap filteredBitmap = BitmapHolder.getInstance().copyAndRecycle(true, true);
                    if (filteredBitmap != null) {
                        suitView.setSuitInputBitmap(filteredBitmap);
                    }
                } else {
                    Toast.makeText(this, "you have canceled",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case 3:
                if (resultCode == RESULT_OK) {
                    Bitmap faceCropBitmap = FaceCropData.getResultBitmap();

                    suitView.setSuitInputBitmap(faceCropBitmap);
                } else {
                    Toast.makeText(this, "you have canceled", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case 5:
                // The picked image comes back as a Uri and is decoded on a worker thread by
                // loadSuitImage.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    loadSuitImage(data.getData());
                }
                break;

            case 7:
                if (resultCode == RESULT_OK) {
                    // The eraser result is read from com.quanozo.BitmapCache, the same cache
                    // filled before BgEraserActivity was started.
                    suitView.setSuitInputBitmap(BitmapCache.getInstance().takeBitmap());
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {

                    // Unlike the other tools, the cut-out is applied through
                    // setSuitInputBitmapOnWelbeTo.
                    Bitmap cutOut = app.crop.BitmapCache.getInstance().takeBitmap(true, true);

                    suitView.setSuitInputBitmapOnWelbeTo(cutOut);

                } else {
                    Toast.makeText(this, "you have canceled", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 6:
                try {
                    // Needs both RESULT_OK and the path stored by openCamera. The file Uri goes to
                    // the pending listener if there is one, and any exception here is swallowed.
                    if (resultCode == RESULT_OK && cameraPath != null) {
                        Uri uri = Uri.fromFile(new File(cameraPath));
                        if (pendingCallback != null) {
                            pendingCallback.onImageUri(uri);
                        }

                    } else {
                        Toast.makeText(EditorActivity.this, "RESULT!=RESULT_OK", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                }
                break;
        }

        // Checked outside the switch because the crop request code is not one of the numbered
        // cases; any exception while reading the crop result is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    loadSuitImage(result.getUri());
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        StickerManager.clearSelection();
        // Back first closes an overlay fragment tagged "text", then an open bottom panel, and only
        // after both shows or hides the exit dialog.
        Fragment overlayFragment = getSupportFragmentManager().findFragmentByTag("text");
        if (overlayFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(overlayFragment);
            ft.commit();
            findViewById(R.id.top_bar_ac).setVisibility(View.VISIBLE);

        } else {
            // A false return from closeCurrentPanel is the only path that reaches the exit dialog.
            if (!bottomPanel.closeCurrentPanel()) {
                if (exitDialog != null) {
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    } else {
                        exitDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        AdManager.showRewardedAd(this, null);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        bottomPanel = findViewById(R.id.panel_bottommenu);
        suitView = findViewById(R.id.suitView);
        // The bottom panel drives the same SuitView, and the base class is given that view's
        // sticker view.
        bottomPanel.setSuitView(suitView);
        setStickerView(suitView.getStickerView());

        flipXButton = findViewById(R.id.ib_col_flipX);
        flipXButton.setVisibility(View.VISIBLE);
        flipXButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                suitView.flipBitmap();
            }
        });

        changePhotoButton = findViewById(R.id.ib_col_flipY);
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(EditorActivity.this, ImageSelectAcivity.class);
                // The picker returns with request code 5.
                startActivityForResult(in, 5);
            }

        });

        saveButton = findViewById(R.id.ib_col_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerManager.clearSelection();
                // Saving goes through resetStickerView, which draws the snapshot and opens the
                // adjust screen.
                resetStickerView();
            }
        });

        // A photo passed in the intent is shown at once and is also sent to the cropper; the
        // cropped result later replaces it.
        if (getIntent() != null && getIntent().getData() != null) {
            loadSuitImage(getIntent().getData());
            startCrop(getIntent().getData());
        }

        loadDefaultSuit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        builder.setMessage("Are you sure to go back?");
        builder.setCancelable(true);
        // The positive button is labelled "No" and only dismisses the dialog; the neutral "Yes"
        // button closes the editor.
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        exitDialog = builder.create();

        VerticalSeekBar heightSeekBar = findViewById(R.id.suitHeight_SeekBar);
        Handler handler = new Handler();

        // Repeats the reset after 1.5 s, when the change listener set below is already attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                heightSeekBar.setProgress(100);
            }
        }, 1500);

        // This call comes before the listener is attached, so it does not reach setSuitHeight.
        heightSeekBar.setProgress(100);
        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // invert the progress of the vertical bar
                progress = heightSeekBar.getMax() - progress;
                // Inverted values of 0 or 1 are ignored. Other values are halved with integer
                // division and multiplied by ten: with a max of 100, a progress of 30 inverts to
                // 70 and gives 35 * 10 = 350 as the suit height, while a progress of 100 inverts
                // to 0 and is skipped.
                if (progress > 1) {
                    progress = (progress / 2) * 10;
                    suitView.setSuitHeight(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmaps this activity owns are recycled after the base teardown.
        recycleBitmap(suitBitmap);
        recycleBitmap(snapshotBitmap);
        System.gc();
    }

    // Method to open gallery

    public void openGallery(ImageSelectFragment.OnImageSelectListener imageSelectListener) {
        findViewById(R.id.top_bar_ac).setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The gallery is an overlay fragment with the shared "text" tag, so a back press removes
        // it and shows the top bar again.
        ft.add(R.id.rel_content, ImageSelectFragment.newInstance(imageSelectListener), "text");
        ft.commit();
    }

    public void openEraser() {
        // Goes through openEditorTool, which starts BgEraserActivity with request code 7.
        openEditorTool(EraserActivity.class);
    }

    public void openCamera(BackgroundPanel.ImageUriListener imageUriListener) {
        // Stored first so the code 6 result can reach it after the camera activity returns.
        this.pendingCallback = imageUriListener;
        try {
            String state = Environment.getExternalStorageState();
            // If external storage is not mounted, no camera is started and no message is shown.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imageFile = BitmapUtils.createImageFile();
                cameraPath = imageFile.getAbsolutePath();
                // The camera writes the full photo to this file, and the code 6 result reads it
                // from cameraPath instead of from the result intent.
                capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));

                startActivityForResult(capture, 6);
            }
        } catch (Exception e) {
            Log.d("EditorActivity", "openCamera: " + e.getMessage());
        }
    }
}
