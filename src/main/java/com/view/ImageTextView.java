/*
 * Wraps an inflated image view and text view in one tile whose picture comes from a drawable
 * resource, an asset file, a bitmap or a drawable. The setData overloads show only the picture and
 * hide the label, while setImageAndText, setAssetImage and setName fill the label too. Selection
 * swaps the background between the theme's primary color and the selector drawable set at
 * construction.
 */
package com.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ads.promo.PromoHelper;

import com.womenfashion.photosuit.R;

import java.io.InputStream;

public class ImageTextView extends FrameLayout {
    private static final String TAG = ImageTextView.class.getName();
    private ImageView imageView;
    private TextView textView;
    public ImageTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.imageview_textview, this, true);
        imageView = findViewById(R.id.imageview);
        textView = findViewById(R.id.textview);
        // This is the same selector background that setSelected(false) restores, so a deselected
        // tile looks like a freshly built one.
        setBackgroundResource(R.drawable.btn_selector);
    }

    public void setImageAndText(int icon, int text) {
        imageView.setImageResource(icon);
        textView.setText(text);
    }

    public void setAssetImage(String icon, String text) {


        AssetManager assetManager = getContext().getAssets();
        try (InputStream istr = assetManager.open(icon)) {
            Bitmap bmp = BitmapFactory.decodeStream(istr);
            // Assets wider than 250 px are shown as a 150 px wide preview with the same aspect
            // ratio; for a 500 x 1000 bitmap the height is (1000 / 500.0) * 150 = 300.
            if (bmp.getWidth() > 250) {
                int previewWidth = 150;
                int previewHeight = (int) ((bmp.getHeight() / (bmp.getWidth() * 1.0f)) * previewWidth);
                Bitmap previewBitmap = Bitmap.createScaledBitmap(bmp, previewWidth, previewHeight, true);

                imageView.setImageBitmap(previewBitmap);
                // Only the full-size source is recycled here, because the view keeps the scaled
                // preview, which is a separate bitmap since 150 differs from any width above 250.
                bmp.recycle();

            } else
                imageView.setImageBitmap(bmp);


        } catch (Exception e) {
            // Any failure is logged and toasted, including a stream that decodes to null and then
            // fails at the width check, and the label below is still set.
            Log.d(TAG, "setAssetImage: " + e.getMessage());
            Toast.makeText(getContext(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }


        textView.setText(text);
    }

    public void setData(Bitmap bitmap) {
        // INVISIBLE keeps the label's space in the layout, whereas the String and resource
        // overloads use GONE and let the image take that space.
        textView.setVisibility(INVISIBLE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
    }
    public void setName(String text) {
        textView.setVisibility(VISIBLE);
        textView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setBackgroundColor(PromoHelper.resolveThemeColor(getContext(),R.attr.colorPrimary));
        } else {
            setBackgroundResource(R.drawable.btn_selector);
        }
    }

    public void setData(Drawable drawable) {
        textView.setVisibility(INVISIBLE);
        imageView.setImageDrawable(drawable);
    }

    public void setData(String assetPath) {
        textView.setVisibility(GONE);
        setAssetImage(assetPath,"");
    }

    public void setData(int resId) {
        textView.setVisibility(GONE);
        imageView.setImageResource(resId);
    }
}
