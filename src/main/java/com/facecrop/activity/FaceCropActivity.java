/*
 * Input and output pass through FaceCropData's static bitmaps rather than intent extras: this
 * screen reads the input photo, shows it in a CropImageView under a banner ad, and writes only the
 * cropped result.
 */
package com.facecrop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.velrenix.womensaree.activity.BaseActivity;
import com.womenfashion.photosuit.R;

import ads.promo.AdManager;
import facecrop.data.FaceCropData;

/**
 * Cuts the framed region (the face) out of the photo held in FaceCropData; Done returns it there
 * with RESULT_OK, back leaves RESULT_CANCELED.
 */
public class FaceCropActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_crop_activity);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));

        final CropImageView cropView = findViewById(R.id.cropImageView);
        // The cropper draws its frame over this bitmap, and getCroppedImage later returns a new
        // bitmap of just the framed part.
        cropView.setImageBitmap(FaceCropData.getInputBitmap());

        findViewById(R.id.back_filter_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.done_filter_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is stored before setResult and finish, so it is already in
                // FaceCropData when the caller sees RESULT_OK.
                FaceCropData.setResultBitmap(cropView.getCroppedImage());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
