/*
 * Adjusts the brightness, contrast and saturation of the photo held in FaceCropData with one
 * colour matrix. Each slider change rebuilds the whole matrix in adjust and renders a fresh
 * full-size bitmap for the preview. Done renders once more and hands that bitmap to FaceCropData
 * before finishing. The input bitmap is read once in onCreate and drawn from on every change.
 */
package coloreditor.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velrenix.womensaree.activity.BaseActivity;
import com.womenfashion.photosuit.R;

import facecrop.data.FaceCropData;

/**
 * Sets the brightness, contrast and saturation of the photo held in FaceCropData with three
 * sliders (100 leaves each as it is); Done returns the adjusted photo there with RESULT_OK, back
 * leaves RESULT_CANCELED.
 */
public class ColorEditorActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private Bitmap input;
    private ImageView preview;
    private SeekBar brightness, contrast, saturation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_editor_activity);
        input = FaceCropData.getInputBitmap();
        // With no usable input there is nothing to draw from, so the screen closes before any view
        // or listener is set up.
        if (input == null || input.isRecycled()) {
            finish();
            return;
        }
        preview = findViewById(R.id.color_editor_image);
        brightness = findViewById(R.id.color_brightness);
        contrast = findViewById(R.id.color_contrast);
        saturation = findViewById(R.id.color_saturation);
        brightness.setOnSeekBarChangeListener(this);
        contrast.setOnSeekBarChangeListener(this);
        saturation.setOnSeekBarChangeListener(this);
        preview.setImageBitmap(input);

        findViewById(R.id.back_filter_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.done_filter_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceCropData.setResultBitmap(adjust());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * A copy of the photo drawn through the sliders' colour matrix: saturation scales the colour,
     * contrast scales each channel about mid-grey and brightness adds up to 255 either way.
     */
    private Bitmap adjust() {
        float c = contrast.getProgress() / 100f;
        // The (1 - c) * 128 term keeps mid-grey fixed under contrast: with contrast 50 and
        // brightness 100, c is 0.5 and b is 64, so 128 maps to 128, 0 maps to 64 and 255 to 191.5;
        // with brightness 150 and contrast 100, b is 127.5.
        float b = (brightness.getProgress() - 100) * 2.55f + (1 - c) * 128;
        ColorMatrix matrix = new ColorMatrix();
        // Saturation is applied first and postConcat runs the contrast and brightness matrix after
        // it; a saturation of 0 gives greyscale, and the alpha row leaves alpha unchanged.
        matrix.setSaturation(saturation.getProgress() / 100f);
        matrix.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, b,
                0, c, 0, 0, b,
                0, 0, c, 0, b,
                0, 0, 0, 1, 0}));
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawing into a new bitmap leaves the input untouched, so each change starts again from
        // the original and does not stack on earlier ones.
        Bitmap result = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(input, 0, 0, paint);
        return result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setImageBitmap(adjust());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
