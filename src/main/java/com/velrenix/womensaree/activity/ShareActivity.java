/*
 * Decodes the picture file whose path comes in the IMG_PATH extra and shows it. The share button
 * sends that same file as an ACTION_SEND stream through a system chooser titled with share_text.
 */
package com.velrenix.womensaree.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.womenfashion.photosuit.R;

import java.io.File;

/**
 * Shows the saved picture named by the IMG_PATH extra and shares it through the chooser.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Final so the click listener can reuse it; this one string drives both the preview and
        // the shared file's URI.
        final String path = getIntent().getStringExtra("IMG_PATH");
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(path));

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(share, getString(R.string.share_text)));
            }
        });
    }
}
