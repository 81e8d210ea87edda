/*
 * Square crop screen that reads its input from BitmapCache and writes its result back there. Done
 * stores the cropped image in the cache and returns RESULT_OK. The back button and system back
 * return RESULT_CANCELED, so a caller reads the cache only on success.
 */
package com.beldarex;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrenix.womensaree.activity.BaseActivity;
import com.quanozo.BitmapCache;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.womenfashion.photosuit.R;

import ads.promo.AdManager;

public class SquareCropActivity extends BaseActivity {

    private CropImageView cropView;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.square_crop_activity);


        LinearLayout adContainer = findViewById(R.id.adConatiner);

        AdManager.showBanner(this,adContainer);

        RelativeLayout ltBack = findViewById(R.id.back_filter_activity);
        ltBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        RelativeLayout ltDone = findViewById(R.id.done_filter_activity);
        ltDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cropView is assigned later in onCreate, but a click can only arrive after
                // onCreate returns, so the field is set by then.
                BitmapCache.getInstance().setBitmap(cropView.getCroppedImage());
                setResult(RESULT_OK);
                finish();
            }
        });

        cropView = findViewById(R.id.cropImageView);
        // A caller must put the bitmap in BitmapCache before starting this screen, as the editor
        // does for request code 7.
        cropView.setImageBitmap(BitmapCache.getInstance().takeBitmap());
    }
}
