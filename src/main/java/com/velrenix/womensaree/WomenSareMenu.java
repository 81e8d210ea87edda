/*
 * Main menu screen that plays a cross-fading background slideshow of bundled images, opens a photo
 * from the camera or a gallery picker in EditorActivity, and fills a grid of promoted apps. On
 * create it also shows a banner ad, requests permissions, fetches remote configuration into
 * AppPrefs and builds the exit dialog that the back button toggles. The lifecycle methods and the
 * posted slideshow Runnable share the paused flag and the slideshowLoop counter. Camera capture
 * stores its target file in imagePath, which onActivityResult reads back under request code 3;
 * gallery picks come back under code 4.
 */
package com.velrenix.womensaree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import ads.promo.AdManager;
import ads.promo.AppPrefs;
import ads.promo.MarketLauncherTask;
import ads.promo.PermissionHelper;
import ads.promo.PromoHelper;
import image.utils.BitmapUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.velrenix.womensaree.activity.FolderActivity;
import com.lanbetec.activity.ImageSelectAcivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.womenfashion.photosuit.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class WomenSareMenu extends BaseActivity {
    public static final String TAG = WomenSareMenu.class.getSimpleName();

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Absolute path of the file the camera app was told to write; openCamera sets it and the
     * request code 3 result reads it.
     */
    String imagePath;
    /**
     * Built at the end of onCreate; while it is null, back falls through to the default behaviour.
     */
    private AlertDialog exitDialog;

    /**
     * Starts true so that a slideshow loop started before the first onResume stops on its first
     * run; onPause sets it and onResume clears it.
     */
    private boolean paused=true;
    /**
     * Incremented by each startSlideshow call; a running loop continues only while its captured
     * number still matches, so a newer call ends every older loop.
     */
    private int slideshowLoop;

    private void  showUpdateAvailableDialog() {
        // The dialog is shown only when the remote flag isupdateavailable is true and the activity
        // is still alive, because this runs from a fetch callback that can arrive after the screen
        // has closed.
        if(remoteConfig.getBoolean("isupdateavailable")) {
            if (isFinishing()||isDestroyed()){
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("App Update Notification");
            builder.setMessage("Please Update the app for better experience...");
            builder.setCancelable(false);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String url="https://play.google.com/store/apps/details?id="+getPackageName();
                    // The store listing URL for this package is handed to MarketLauncherTask.
                    new MarketLauncherTask(WomenSareMenu.this).execute(url);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void fetchRemoteConfig() {
        if (remoteConfig==null) {
            Toast.makeText(this,"Remote is Unavailable Right Now",Toast.LENGTH_SHORT).show();
        } else {

            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            configSettings.setDeveloperModeEnabled(false);
            remoteConfig.setConfigSettings(configSettings.build());
            remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

            // The argument is the cache expiration in seconds, so values fetched less than 10
            // seconds earlier are reused instead of fetched again.
            remoteConfig.fetch(10)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Activation makes the fetched values visible to the getString
                                // calls that follow; without it they would still read the
                                // previously active set.
                                remoteConfig.activateFetched();

                                // Promotion, sticker, suit and background locations are copied
                                // into AppPrefs so that other screens read them from there rather
                                // than from remote config.
                                AppPrefs.getInstance().setAppPromotionUrl(remoteConfig.getString("apppromotionurl"));

                                AppPrefs.getInstance().setStickersRemotePath(remoteConfig.getString("stickers_remote_path"));
                                AppPrefs.getInstance().setStickersFilePath(remoteConfig.getString("stickers_file_path"));

                                AppPrefs.getInstance().setSuitRemotePath(remoteConfig.getString("suit_remote_base_path"));
                                AppPrefs.getInstance().setSuitFilePath(remoteConfig.getString("suit_file_name"));

                                AppPrefs.getInstance().setBgRemotePath(remoteConfig.getString("bg_remote_base_path"));
                                AppPrefs.getInstance().setBgFilePath(remoteConfig.getString("bg_filepath"));


                                String restrictedversioncode = remoteConfig.getString("restrictedversioncode");
                                try {
                                    // Stored only when the text parses as an int: "12" stores 12,
                                    // while non-numeric text, or a null that the concatenation
                                    // turns into "null", is logged and leaves the stored code
                                    // unchanged.
                                    AppPrefs.getInstance().setRestrVersionCode(Integer.parseInt("" + restrictedversioncode));
                                } catch (NumberFormatException nfe1) {

                                    Log.e(WomenSareMenu.this.getClass().getName(), "RemoteConfig.NumberFormatException:" + nfe1.getMessage());
                                }

                            }
                            // Also runs when the task failed; the update flag is then read from
                            // whatever values were already active.
                            showUpdateAvailableDialog();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(WomenSareMenu.this, "Exception:" + e.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    private String[] suitPaths;

    private void openGallery() {
        // The picker starts only when the storage permission check passes; its result returns to
        // onActivityResult under request code 4.
        if (PermissionHelper.checkStoragePermission(this, 0)) {
            Intent intent = new Intent(this, ImageSelectAcivity.class);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Turns the suits asset folder into a path list and schedules a Runnable that reposts itself,
     * cross-fading the layout background from one image to the next every 4 seconds.
     */
    private void startSlideshow() {
        try {
            final RelativeLayout menuLayout = findViewById(R.id.activity_baby_boy_menu);

            // list returns bare names inside the folder, so the loop below prefixes each one with
            // "suits/" for getAssets().open to find it.
            String[] listOfAssets = getAssets().list("suits");
            // At least two images are needed because each step fades from one to the next; with
            // zero or one asset the slideshow never starts.
            if(listOfAssets==null||listOfAssets.length<=1){
                return;
            }
            suitPaths = new String[listOfAssets.length];

            for (int i=0;i<listOfAssets.length;i++){
                suitPaths[i]="suits/"+listOfAssets[i];
            }

            final Handler handler = new Handler();
            // One-element arrays let the anonymous Runnables advance the indices, since captured
            // locals must be effectively final.
            final int[] curImageInd = {0};
            final int[] nextImageInd = {1};
            // The call from onCreate still gets a number, but by its first run either paused is
            // still true or onResume has replaced that number, so only loops started from onResume
            // keep running.
            final int loop = ++slideshowLoop;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While paused, or once a newer loop has started, the Runnable
                            // returns without posting itself again, which ends this loop.
                            if (paused || loop != slideshowLoop){
                                return;
                            }
                            try {
                                Drawable d1 = loadDrawable(suitPaths[curImageInd[0]]);
                                Drawable d2 = loadDrawable(suitPaths[nextImageInd[0]]);
                                // If either image fails to load, the background stays as it was
                                // but the indices still advance to the next pair.
                                if (d1!=null&&d2!=null) {
                                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                            d1,
                                            d2
                                    });
                                    // With cross-fade the first image fades out while the second
                                    // fades in, over 2000 ms, half of each 4000 ms step.
                                    td.setCrossFadeEnabled(true);
                                    menuLayout.setBackground(td);
                                    td.startTransition(2000);
                                }

                                curImageInd[0]++;
                                nextImageInd[0]++;
                                // Both indices wrap to zero at the end of the list; with three
                                // assets the pairs run 0 to 1, 1 to 2, 2 to 0, then 0 to 1 again.
                                if (nextImageInd[0]==suitPaths.length){
                                    nextImageInd[0]=0;
                                }
                                if (curImageInd[0]==suitPaths.length){
                                    curImageInd[0]=0;
                                }


                                // Reposting itself is what continues the loop; the early return at
                                // the top is what ends it.
                                handler.postDelayed(this, 4000);
                            } catch (Exception e) {

                            }

                        }
                    });

                }
            }, 0);
        }catch (Exception e){

        }
    }

    private void showImageSourceDialog() {

        // Custom untitled dialog with a transparent window; each of its two areas dismisses it
        // before calling openGallery or openCamera.
        final Dialog dialog = new Dialog(WomenSareMenu.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.galler_camera_dailog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        RelativeLayout gallery = dialog.findViewById(R.id.gallery_gallery_camera_dialog);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WomenSareMenu.this.openGallery();
            }
        });
        RelativeLayout camera = dialog.findViewById(R.id.camera_gallery_camera_dialog);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                WomenSareMenu.this.openCamera();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the camera capture; the photo is read from imagePath because that is
        // the file the capture intent was told to write.
        if (requestCode == 3) {
            // A cancelled capture or a null imagePath both take the toast branch instead of
            // opening the editor.
            if (resultCode == RESULT_OK&&imagePath!=null) {
                try {
                    Uri imageUri = Uri.fromFile(new File(imagePath));

                    Intent intent = new Intent(this, EditorActivity.class);
                    intent.setData(imageUri);
                    startActivity(intent);

                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, "RESULT_!=OKK", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Uri imageUri = data.getData();
            Intent intent = new Intent(this, EditorActivity.class);
            intent.setData(imageUri);
            startActivity(intent);
        }
    }


    @Override
    public void onBackPressed() {
        // Back toggles the exit dialog instead of finishing; the activity closes through the
        // dialog's exit button, which calls finish.
        if(exitDialog!=null){
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            } else {
                exitDialog.show();
            }
        }
        else{
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_women_saree_menu);

        LinearLayout adContainer=findViewById(R.id.adContainer);
        AdManager.showBanner(this,adContainer);

        ads.promo.PromoHelper.init(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();


        // Runtime permissions exist only from API 23, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.requestPermissions(this, 1);
        }

        startSlideshow();
        RelativeLayout btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WomenSareMenu.this.showImageSourceDialog();
            }
        });
        RelativeLayout btnFolder = findViewById(R.id.btnFolder);
        btnFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WomenSareMenu.this, FolderActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout rateUsButton = findViewById(R.id.btnRateUs);
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://play.google.com/store/apps/details?id="+getPackageName();
                new MarketLauncherTask(WomenSareMenu.this).execute(url);
            }
        });

        RelativeLayout shareAppButton = findViewById(R.id.btnShareApp);

        shareAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.app_name));
                // The share text embeds the store listing URL built from this package name, the
                // same URL the rate button opens.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this awesome app '" + getResources().getString(R.string.app_name) + "' at\nhttps://play.google.com/store/apps/details?id=" + WomenSareMenu.this.getPackageName());
                WomenSareMenu.this.startActivity(Intent.createChooser(sharingIntent, "Share Via"));

            }
        });


        fetchRemoteConfig();


        PromoHelper.loadPromoApps(this, new PromoHelper.PromoListener() {
            @Override
            public void onPromoLoaded(final List<PromoHelper.PromoApp> apps) {
                // An empty list only shows a toast and leaves the grid without an adapter.
                if (apps.size() == 0) {
                    Toast.makeText(WomenSareMenu.this,"0",Toast.LENGTH_SHORT).show();
                } else {
                    // Shuffling reorders the same list that the adapter and click listener both
                    // use, so a tapped position still maps to the app shown there.
                    Collections.shuffle(apps);
                    GridView gridViewpromo = WomenSareMenu.this.findViewById(R.id.promotional_gridview);
                    gridViewpromo.setAdapter(new PromotionAdapter(WomenSareMenu.this, apps));
                    gridViewpromo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            String appName = getString(R.string.app_name);
                            // Appends a percent-encoded referrer: for an app name X it adds
                            // &referrer=utm_source%3DX%26utm_medium%3Dicon%26utm_content%3DX,
                            // which decodes to utm_source=X&utm_medium=icon&utm_content=X.
                            String url = apps.get(position).redirectUrl+ "&referrer=utm_source%3D" + appName + "%26utm_medium%3Dicon%26utm_content%3D" + appName;
                            new MarketLauncherTask(WomenSareMenu.this).execute(url);

                        }
                    });
                }
            }
        });

        // The exit dialog is built once and kept in exitDialog; the neutral button finishes the
        // activity and the positive one opens the feedback email chooser.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!");
        builder.setMessage(getResources().getString(R.string.backpressed_message));
        builder.setCancelable(true);
        builder.setNeutralButton(R.string.exit_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                WomenSareMenu.this.finish();
            }
        });
        builder.setPositiveButton(R.string.feedback_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            { dialog.dismiss();
                WomenSareMenu.this.sendFeedbackEmail();
            }
        });
        exitDialog = builder.create();



        // The launch intent goes through the same handling as intents delivered later.
        onNewIntent(getIntent());


    }



    @Override
    protected void onDestroy() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // finishAndRemoveTask exists from API 21 and also removes this task from the recent
            // tasks list.
            finishAndRemoveTask();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        // Only ACTION_VIEW intents with data are handled; the text after the last slash is taken
        // as an id, so data ending in "/recipe/42" gives "42", which is appended as a path segment
        // to a content URI.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String recipeId = data.substring(data.lastIndexOf("/") + 1);
            Uri uri = Uri.parse("content://com.recipe_app/recipe/").buildUpon().appendPath(recipeId).build();
        }
    }

    @Override
    protected void onPause() {
        // Setting the flag makes the next slideshow run return without reposting, so the loop
        // stops while the screen is in the background.
        paused=true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Each resume starts a fresh loop, which ends the earlier one.
        startSlideshow();
    }

    public Drawable loadDrawable(String assetPath)
    {
        // The stream is closed by try-with-resources; a read error is logged and yields null,
        // which the slideshow skips.
        try (InputStream is = getAssets().open(assetPath))
        {
            return Drawable.createFromStream(is, null);
        }
        catch(IOException ex)
        {
            Log.d("LoadingImage", "Error reading the image");
        }
        return null;
    }


    public void openCamera() {
        // Nothing starts unless the camera permission check passes, and any exception is only
        // logged.
        if (PermissionHelper.checkCameraPermission(this, 0)) {
            try {
                // With external storage mounted the target file comes from
                // BitmapUtils.createImageFile; otherwise it is a millisecond-timestamp .jpg in the
                // app's external cache directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imagePath = BitmapUtils.createImageFile().getAbsolutePath();
                    // The file URI goes in EXTRA_OUTPUT so the camera app writes the full-size
                    // photo there, and the result is read back from imagePath.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                    startActivityForResult(cameraIntent, 3);
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");
                    imagePath = file.getAbsolutePath();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                    startActivityForResult(cameraIntent, 3);
                }
            } catch (Exception e) {
                Log.d(TAG, "openCamera: " + e.getMessage());
            }
        }
    }
    public void sendFeedbackEmail() {
        // Opens a chooser for a plain-text email to the support address, with subject, body and
        // chooser title taken from string resources.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "" + getResources().getString(R.string.email_msg));

        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.chooser_text)));
    }

}
