/*
 * Photo editor screen that starts from the bitmap left in EditorBitmapHolder. It moves, scales and
 * rotates that bitmap by touch through the image matrix, flips it, and hands it to other screens
 * through shared caches and request codes, showing what they return in onActivityResult. A
 * background image and stickers share the work area; saving draws that whole area into one
 * snapshot on the UI thread, writes it on a background thread and opens ShareActivity with the
 * saved path. Overlay fragments all use the tag "text", so back removes them before closing panels
 * or the screen.
 */
package com.beldarex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import com.welbeto.activity.FeatureCutActivity;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.ShareActivity;
import com.lanbetec.activity.ImageSelectFragment;
import com.quanozo.BgEraserActivity;
import com.quanozo.BitmapCache;
import com.quanozo.EraserActivity;
import com.zendebex.BackgroundPanel.ImageUriListener;
import com.zendebex.SuitEditAdjBottomPanel;
import com.stickers.StickerFragment;
import com.stickers.StickerListFragment;
import com.stickers.StickerManager;
import com.view.StickerView;
import com.womenfashion.photosuit.R;

import ads.promo.AdManager;
import ads.promo.BitmapHolder;
import ads.promo.ImageSaver;
import ads.promo.PermissionHelper;

import image.utils.BitmapUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SuitEditorAdjActivity extends BaseActivity implements View.OnTouchListener {

    private FrameLayout workView;
    private ImageView imageView;
    private Bitmap currentBitmap;
    /**
     * Path the camera app is told to write to; request code 4 turns it into a file Uri for
     * imageCallback.
     */
    String cameraPath;
    private ProgressDialog progressDialog;
    /**
     * Listener given to openCamera; it receives the captured photo's Uri.
     */
    private ImageUriListener imageCallback;
    /**
     * Snapshot of the whole work area made for saving; recycled in onDestroy.
     */
    private Bitmap snapshotBitmap;
    /**
     * Finger distance when the second finger went down; each move divides the new distance by it
     * to get the scale.
     */
    private float initialSpread = 1f;
    private float startAngle = 0.0f;
    private float currentAngle = 0.0f;
    /**
     * Raw coordinates of both fingers at second-finger-down. Only their presence is checked, as a
     * sign that the rotation start angle was recorded.
     */
    private float[] touchCoords = null;
    private SuitEditAdjBottomPanel bottomPanel;
    /**
     * Where the first finger went down; drags translate by the offset from it.
     */
    private PointF startPoint = new PointF();
    /**
     * Pinch pivot, first set at second-finger-down and then updated on every two-finger move.
     */
    private PointF midPoint = new PointF();
    /**
     * The matrix at the start of a gesture; moves rebuild the live matrix from it rather than
     * adding to the previous move.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a pinch that scales and rotates.
     */
    private int touchMode = 0;

    /**
     * Null or recycled input is ignored, so a screen that returns nothing leaves the current
     * image. The view ends up showing currentBitmap, which Bitmap.createBitmap builds from the
     * given bitmap.
     */
    private void showBitmap(Bitmap bitmap){

        if (bitmap != null && !bitmap.isRecycled()){
            imageView.setImageBitmap(bitmap);
            currentBitmap = Bitmap.createBitmap(bitmap);
            imageView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Distance between the first two pointers: fingers at (0,0) and (30,40) give 50. Callers use
     * it only when a second pointer exists.
     */
    private float calculateSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    private void recycleBitmap(Bitmap bitmap){
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * currentBitmap takes whatever transform returns, so a null result leaves currentBitmap null
     * while the view keeps the old image.
     */
    private void flipImage(){

        // 2: flip along the Y axis
        currentBitmap = BitmapUtils.getInstance().transform(currentBitmap,  2, true);
        if (currentBitmap != null){
            imageView.setImageBitmap(currentBitmap);
        }

    }

    /**
     * Started by class name rather than class literal; onModuleInstalled calls this once a module
     * named with "formationfilter" is installed. Request code 0 makes onActivityResult read the
     * result from BitmapHolder. On failure the stack trace and the package code path go to the log
     * and a toast shows.
     */
    private void openFilterActivity() {
        try {
            startActivityForResult(new Intent()
                    .setClassName(getPackageName(), "com.formation.filter.activity.FilterActivity"), 0);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Log.d("SuitEditorAdj", exceptionAsString);
            Log.d("SuitEditorAdj", getBaseContext().getPackageCodePath());
            Toast.makeText(this, "Error Launching", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the average of the first two pointers into point: fingers at (0,0) and (30,40) give
     * (15,20).
     */
    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from the second pointer to the first; dx 10
     * and dy 10 give 45. Only differences between two calls are used.
     */
    private float calculateRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Each request code names the screen that returned and the cache its bitmap comes back
     * through. 0 is the filter via BitmapHolder, 6 the eraser and 7 square crop via com.quanozo
     * BitmapCache, 5 feature cut via app.crop.BitmapCache, and 4 the camera as a file. Any result
     * other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {

                Bitmap bitmap = BitmapHolder.getInstance().copyAndRecycle(true,true);
                showBitmap(bitmap);
            } else if (requestCode == 6) {

                Bitmap bitmap = BitmapCache.getInstance().takeBitmap();
                showBitmap(bitmap);
            } else if (requestCode == 7) {

                Bitmap bitmap = BitmapCache.getInstance().takeBitmap();
                showBitmap(bitmap);
            }else if (requestCode == 4) {

                // openCamera sets cameraPath just before it starts the capture; the photo goes to
                // imageCallback, not to the work image.
                if (cameraPath != null) {

                    Uri imageUri = Uri.fromFile(new File(cameraPath));
                    if (imageCallback != null){
                        imageCallback.onImageUri(imageUri);
                    }

                }
            }else if (requestCode == 5) {

                try {

                    // Exceptions while taking or showing the feature cut result are dropped,
                    // leaving the current image.
                    Bitmap bitmap = app.crop.BitmapCache.getInstance().takeBitmap(true, true);

                    showBitmap(bitmap);

                } catch (Exception ex) {

                }
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Back first drops the sticker selection, then removes an overlay fragment tagged "text"
        // and brings the top bar back. Only when there is no overlay and the bottom panel has no
        // open panel to close does the screen close.
        StickerManager.clearSelection();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("text");

        if (prev != null) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.remove(prev);

            ft.commit();

            // showGalleryFragment hides the top bar while the sticker fragments leave it as is;
            // showing it here covers both.
            findViewById(R.id.top_bar_editor).setVisibility(View.VISIBLE);

            return;
        }

        if (!bottomPanel.closeCurrentPanel()) {

            super.onBackPressed();

        }

    }

    /**
     * The listener goes to the new fragment; the "text" tag lets onBackPressed find and remove it.
     */
    public void showGalleryFragment(ImageSelectFragment.OnImageSelectListener onImageSelectListener) {

        findViewById(R.id.top_bar_editor).setVisibility(View.GONE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.rel_content, ImageSelectFragment.newInstance(onImageSelectListener), "text");

        ft.commit();

    }

    /**
     * Uses the same container and tag as the gallery, so back removes it the same way.
     */
    public void showStickerFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.rel_content, new StickerFragment(), "text");

        ft.commit();

    }

    public void showStickerListFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.rel_content, new StickerListFragment(), "text");

        ft.commit();

    }

    /**
     * Each editor class decides which cache receives currentBitmap and which request code comes
     * back; any other class is ignored. EraserActivity actually starts BgEraserActivity and also
     * sets the static backgroundBitmap.
     */
    public void launchEditorFor(Class<?> editorClass) {

        if (editorClass == EraserActivity.class) {
            BitmapCache.getInstance().setBitmap(currentBitmap);
            com.quanozo.BitmapHolder.backgroundBitmap = currentBitmap;
            Intent in = new Intent(this, BgEraserActivity.class);
            startActivityForResult(in, 6);
        } else if (editorClass == SquareCropActivity.class) {
            BitmapCache.getInstance().setBitmap(currentBitmap);
            Intent in = new Intent(this, editorClass);
            startActivityForResult(in, 7);
        }else if (editorClass == FeatureCutActivity.class) {

            app.crop.BitmapCache.getInstance().setBitmap(currentBitmap);
            Intent in = new Intent(this, editorClass);
            startActivityForResult(in, 5);
        }


    }

    /**
     * Glide decodes the file off the UI thread and delivers the bitmap to the target, which makes
     * it the work area background rather than the edited image.
     */
    @Override
    protected void onBackgroundFileReady(File file) {

        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(this).asBitmap();
        bitmapRequestBuilder.load(file);

        bitmapRequestBuilder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                setWorkBitmap(resource);
            }
        });
    }

    @Override
    protected void onModuleInstalled(String moduleName) {
        // Substring match, so any installed module whose name contains "formationfilter" opens the
        // filter.
        if (moduleName.contains("formationfilter")) {
            openFilterActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.suit_editor_adj);

        SplitInstallManagerFactory.create(getApplicationContext());

        // topView is a static shared through StickerManager. Touching down on it clears the
        // sticker selection, and returning false leaves the touch unconsumed.
        StickerManager.topView = findViewById(R.id.sticker_topView);
        StickerManager.topView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    StickerManager.clearSelection();
                }
                return false;
            }
        });
        // Keeps the touch catcher above the other children of its parent.
        StickerManager.topView.bringToFront();

        imageView = findViewById(R.id.imageView);
        final StickerView stickerView = findViewById(R.id.sticker_view_bear);

        workView = findViewById(R.id.rel_ed_work_view);
        // Runs after each layout pass, sizing the touch catcher, the sticker view and the image
        // view to the work area. The topView params are changed in place without a setLayoutParams
        // call.
        workView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                FrameLayout.LayoutParams topViewParams = (FrameLayout.LayoutParams) StickerManager.topView.getLayoutParams();

                topViewParams.width = workView.getWidth();
                topViewParams.height = workView.getHeight();

                FrameLayout.LayoutParams stickerViewParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();

                // Set only when the size changed: setting them asks for another layout pass, which
                // would run this listener again without end.
                if (stickerViewParams.width != workView.getWidth() || stickerViewParams.height != workView.getHeight()) {
                    stickerViewParams.width = workView.getWidth();
                    stickerViewParams.height = workView.getHeight();

                    stickerView.setLayoutParams(stickerViewParams);

                    // imageView gets the same LayoutParams object as the sticker view, so both
                    // share one width and height.
                    imageView.setLayoutParams(stickerViewParams);
                }

                // Called on every layout pass, not only the first.
                setStickerView(stickerView);

            }
        });

        LinearLayout adContainer = findViewById(R.id.adContainer);

        AdManager.showBanner(this,adContainer);

        progressDialog = new ProgressDialog(SuitEditorAdjActivity.this);
        progressDialog.setMessage("Please wait...");

        // getBitmapCopy recycles the holder's bitmap, so this screen holds the only usable copy.
        // With no bitmap the image stays empty and the touch listener is never attached, so
        // gestures do nothing.
        currentBitmap = EditorBitmapHolder.getInstance().getBitmapCopy();

        if (currentBitmap != null && !currentBitmap.isRecycled()) {

            imageView.setImageBitmap(currentBitmap);
            imageView.setOnTouchListener(this);
        }

        bottomPanel = findViewById(R.id.panel_bottommenu);


        ImageButton flipV = findViewById(R.id.ib_col_flipY);
        flipV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipImage();
            }
        });

        // Saving clears the sticker selection first, then runs resetStickerView only when
        // checkStoragePermission returns true.
        ImageButton save = findViewById(R.id.ib_col_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerManager.clearSelection();
                if (PermissionHelper.checkStoragePermission(SuitEditorAdjActivity.this,0)){
                    resetStickerView();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled to free the snapshot's memory. The holder's bitmap was already recycled by
        // getBitmapCopy unless it was set again, and releaseBitmap checks that first.
        recycleBitmap(snapshotBitmap);
        EditorBitmapHolder.getInstance().releaseBitmap();
    }

    @Override
    public void resetStickerView() {

        // super.resetStickerView runs before the snapshot is drawn in onPreExecute.
        super.resetStickerView();

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                workView.invalidate();

                // The progress dialog is a separate window, so it does not appear in the snapshot
                // drawn below.
                progressDialog.show();

                try {
                    // The snapshot is drawn here, on the UI thread. It is the size of the work
                    // area and holds everything drawn in it, stickers and background too. A
                    // failure leaves it null, and saving it then fails.
                    snapshotBitmap = Bitmap.createBitmap(
                            workView.getWidth(),
                            workView.getHeight(),
                            Bitmap.Config.ARGB_8888);


                    Canvas canvas = new Canvas(snapshotBitmap);

                    workView.draw(canvas);
                } catch (Exception ex) {
                    snapshotBitmap = null;
                } catch (Error ex) {
                    snapshotBitmap = null;
                }

            }

            @Override
            protected String doInBackground(Void... params) {

                String savedImgPath = null;

                try {

                    // Any Exception or Error is swallowed and leaves the path null.
                    savedImgPath = ImageSaver.saveImage(snapshotBitmap, SuitEditorAdjActivity.this, null);

                } catch (Exception ex) {

                } catch (Error ex) {

                }

                // null means saving failed; onPostExecute checks for it.
                return savedImgPath;

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                progressDialog.dismiss();

                // A failed save keeps the editor open with the user's work.
                if (result == null) {
                    Toast.makeText(SuitEditorAdjActivity.this, "Saving failed, please try again", Toast.LENGTH_SHORT).show();
                    return;
                }

                // result is a non-null path here; finishing after starting ShareActivity removes
                // the editor from the back stack.
                Intent in = new Intent(SuitEditorAdjActivity.this, ShareActivity.class);
                in.putExtra("IMG_PATH", "" + result);
                startActivity(in);
                finish();

            }

        }.execute();

    }

    @Override
    public void showRewardedVideoDialog(boolean fullScreenAdShowing, final StickerFragment.RewardCallback rewardCallback){

        // A dialog cannot be shown for an activity that is finishing or destroyed, so the offer is
        // skipped then.
        if(!isFinishing()&&!isDestroyed()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.RewardedVideo_watch_title);
            builder.setMessage(R.string.rewarded_video_mesage);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();

                    // The reward callback is passed on to the rewarded ad; declining only closes
                    // the dialog.
                    AdManager.showRewardedAd(SuitEditorAdjActivity.this, rewardCallback);

                }
            });

            builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_MASK strips the pointer index from pointer-down and pointer-up events, so they
        // match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger within 10 px of the first does not start a pinch, so touchMode
                // keeps its value and moves keep dragging. The start angle is recorded either way.
                initialSpread = calculateSpacing(event);
                if (initialSpread > 10f) {
                    savedMatrix.set(matrix);
                    calculateMidPoint(midPoint, event);
                    touchMode = 2;
                }
                touchCoords = new float[4];
                touchCoords[0] = event.getX(0);
                touchCoords[1] = event.getX(1);
                touchCoords[2] = event.getY(0);
                touchCoords[3] = event.getY(1);
                startAngle = calculateRotation(event);
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            // Lifting either finger ends the gesture; the remaining finger moves nothing until a
            // new first touch.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Rebuilding from savedMatrix makes the translation the total offset since
                    // ACTION_DOWN. A down at (100,100) and a move at (130,90) shift the image by
                    // (30,-10) from where it started.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    float newSpread = calculateSpacing(event);
                    if (newSpread > 10f) {
                        matrix.set(savedMatrix);
                        // A spread going from 100 to 150 gives a scale of 1.5 around the pivot.
                        float scale = (newSpread / initialSpread);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (touchCoords != null && event.getPointerCount() == 2) {
                        // The rotation is the angle change since the second finger went down,
                        // applied about the current midpoint. That midpoint then also serves as
                        // the scale pivot on the next move.
                        currentAngle = calculateRotation(event);
                        float deltaAngle = currentAngle - startAngle;
                        calculateMidPoint(midPoint, event);
                        matrix.postRotate(deltaAngle, midPoint.x, midPoint.y);
                    }
                }
                break;
        }

        // The matrix is set on every event, changed or not; returning true keeps the rest of the
        // gesture coming to this listener.
        imageView.setImageMatrix(matrix);
        return true;
    }

    /**
     * The callback is stored before the permission check, so it stays set even when the camera
     * does not open. With storage mounted the file comes from BitmapUtils.createImageFile;
     * otherwise it goes in the app's external cache with a millisecond timestamp name. Request
     * code 4 brings the result back, and exceptions are only logged.
     */
    public void openCamera(ImageUriListener imgCallBack){
        imageCallback = imgCallBack;

        if (PermissionHelper.checkCameraPermission(this,0)){

            try{
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File file = BitmapUtils.createImageFile();
                    cameraPath = file.getAbsolutePath();

                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                    startActivityForResult(captureIntent, 4);

                }
                else{
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //図ファイルパス
                    cameraPath = new File(getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg").getAbsolutePath();
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
                    startActivityForResult(captureIntent, 4);

                }
            }catch (Exception ex){
                Log.d("SuitEditorAdj", "openCamera: " + ex.getMessage());
            }
        }
    }

    /**
     * The bitmap becomes the work area background, drawn beneath the edited image and stickers, so
     * the save snapshot includes it.
     */
    public void setWorkBitmap(final Bitmap source){
        Drawable drawable = new BitmapDrawable(getResources(), source);
        setWorkBackground(drawable);

    }

    public void setWorkBackground(Drawable d){
        // A null drawable leaves the current background.
        if (d != null){
            workView.setBackground(d);
        }
    }

}
