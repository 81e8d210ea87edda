/*
 * Screen that hosts an EraserView over a background and a foreground bitmap read from
 * BitmapHolder. onCreate binds views and waits for the first layout pass to learn mainLayout's
 * height. initEditor then scales the background to fit, adds the EraserView, and calls setupTabs
 * to link the tabs and seek bars to the view's modes, brush size, offset and magic threshold. OK
 * copies the view's result into BitmapCache and returns RESULT_OK, while cancel returns
 * RESULT_CANCELED. The undo and redo buttons follow the view's canUndo and canRedo.
 */
package com.quanozo;

import ads.promo.AdManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrenix.womensaree.activity.BaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.womenfashion.photosuit.R;

public class EraserActivity extends BaseActivity {

    EraserView eraserView;
    Bitmap originalBitmap, suitBitmap;
    /**
     * Width of the scaled background, worked out in initEditor from the clamped height so the
     * aspect ratio is kept.
     */
    int scaledWidth = 0;
    /**
     * measuredHeight is filled by the layout listener before initEditor copies it into viewHeight;
     * until then it stays 0.
     */
    int viewWidth, viewHeight, measuredHeight = 0;
    private RelativeLayout headerLayout;
    private ImageButton cancelButton, okButton;
    private RelativeLayout mainLayout;
    private LinearLayout bottomSeekbarContainer, magicHelperContainer, eraseHelperContainer;
    private SeekBar autoEraseSeekBar, eraseSeekBar;
    private TextView autoEraseIndicator, eraseBrushSizeText;
    private ImageView undoButton, redoButton, resetButton;
    private ImageView suitVisibilityButton;
    /**
     * Starts false and flips on each click of the suit visibility button.
     */
    private boolean suitVisible;
    private TabLayout tabLayout;

    public void bindViews() {
        headerLayout = findViewById(R.id.header);
        cancelButton = findViewById(R.id.btn_cancle);
        okButton = findViewById(R.id.btn_okk);
        mainLayout = findViewById(R.id.mainLayout);

        // Initialize tab layouts and seek bars
        bottomSeekbarContainer = findViewById(R.id.bottom_seekbar_container);
        magicHelperContainer = findViewById(R.id.magic_btn_helper_container);
        autoEraseIndicator = findViewById(R.id.auto_erase_indicator);
        autoEraseSeekBar = findViewById(R.id.autoErase_SeekBar);
        eraseHelperContainer = findViewById(R.id.erase_btn_helper_container);
        eraseBrushSizeText = findViewById(R.id.eraseBrushSize);
        eraseSeekBar = findViewById(R.id.eraseSeekBar);

        // Initialize undo / redo / reset button
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        resetButton = findViewById(R.id.btn_reset);

        suitVisibilityButton = findViewById(R.id.btn_suitvisibilty);

        tabLayout = findViewById(R.id.simpleTabLayout);

        // The history is empty at start, so undo and redo begin disabled and dimmed.
        undoButton.setEnabled(false);
        undoButton.setAlpha(0.3f);
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.3f);

    }

    /**
     * Runs from the first layout callback. A missing or recycled background cancels the screen at
     * once; otherwise the sizing and view creation are posted to run on the UI thread.
     */
    private void initEditor() {
        if (originalBitmap == null || originalBitmap.isRecycled()) {
            Toast.makeText(this, "could'n perform operation", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getResources().getDisplayMetrics().widthPixels;
                viewHeight = measuredHeight;

                // Height the bitmap would have at full screen width. For example, a 1000x2000
                // bitmap on a 1080-pixel-wide screen gives 2000*1080/1000 = 2160.
                int fullWidthHeight = originalBitmap.getHeight() * (getResources().getDisplayMetrics().widthPixels) / originalBitmap.getWidth();

                // The full-width height is used if it fits in the measured area; otherwise it is
                // clamped. For example, 2160 against a 1800-pixel area gives 1800.
                if (fullWidthHeight <= viewHeight)
                    EraserConfig.scaledHeight = fullWidthHeight;
                else EraserConfig.scaledHeight = viewHeight;

                // Width follows from the chosen height to keep the aspect ratio, rounded up. With
                // the numbers above, 1800*1000/2000 = 900.
                scaledWidth = (int) Math.ceil((float) EraserConfig.scaledHeight * originalBitmap.getWidth() / originalBitmap.getHeight());
                suitBitmap = BitmapHolder.foregroundBitmap;
                // The field now holds the scaled copy, so the view gets a bitmap of exactly
                // scaledWidth x scaledHeight. The view itself spans viewWidth x viewHeight and is
                // centred in mainLayout.
                originalBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth, EraserConfig.scaledHeight, false);
                eraserView = new EraserView(EraserActivity.this, originalBitmap, suitBitmap, scaledWidth, EraserConfig.scaledHeight, viewWidth, viewHeight);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                eraserView.setLayoutParams(params);
                mainLayout.addView(eraserView);
                // Starting offset for the view; the offset seek bar replaces it only once its
                // progress changes.
                eraserView.setCircleSpace(100);
                // Must come after the view is created, because setupTabs calls setMode and
                // setBrushSize on eraserView.
                setupTabs();
            }
        });
    }

    /**
     * The listener removes itself on its first callback, so initEditor runs once. On SDKs below
     * JELLY_BEAN the callback does nothing and the editor is never built.
     */
    private void waitForLayout() {
        ViewTreeObserver observer = mainLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // mainLayout only has a valid measured height after layout, which is why
                        // initEditor is deferred to this point.
                        measuredHeight = mainLayout.getMeasuredHeight();
                        initEditor();
                    }
                }
            });
        }
    }

    /**
     * The order in which tabs are added sets positions 0 to 3, which the switch in onTabSelected
     * depends on. Everything sits inside a try, so a failure here is printed and the threshold
     * reset at the end still runs.
     */
    private void setupTabs() {
        try {
            //Adding the tabs using addTab() method
            TabLayout.Tab magicTab = tabLayout.newTab();
            magicTab.setText(getResources().getString(R.string.text_magic));
            magicTab.setIcon(R.drawable.auto);
            tabLayout.addTab(magicTab);
            // This tab is selected before the listener is attached, so MODE_MAGIC is set directly
            // below instead of through onTabSelected.
            magicTab.select();

            TabLayout.Tab eraseTab = tabLayout.newTab();
            eraseTab.setText(getString(R.string.text_erase));
            eraseTab.setIcon(R.drawable.erase);
            tabLayout.addTab(eraseTab);

            TabLayout.Tab repairTab = tabLayout.newTab();
            repairTab.setText(getString(R.string.text_repair));
            repairTab.setIcon(R.drawable.repair);
            tabLayout.addTab(repairTab);

            TabLayout.Tab zoomTab = tabLayout.newTab();
            zoomTab.setText(getString(R.string.text_zoom));
            zoomTab.setIcon(R.drawable.zoom);
            tabLayout.addTab(zoomTab);

            eraserView.setMode(EraserView.MODE_MAGIC);

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switch (tab.getPosition()) {
                        case 0:
                            eraserView.setMode(EraserView.MODE_MAGIC);
                            // Coming back to the magic tab resets the threshold to 25 each time.
                            resetMagicThreshold();
                            magicHelperContainer.setVisibility(View.VISIBLE);
                            eraseHelperContainer.setVisibility(View.GONE);
                            // Each case sets both the instance mode and the static currentMode, so
                            // the two stay in step.
                            EraserView.currentMode = EraserView.MODE_MAGIC;
                            break;

                        case 1:
                            eraserView.setMode(EraserView.MODE_ERASE);
                            magicHelperContainer.setVisibility(View.GONE);
                            eraseHelperContainer.setVisibility(View.VISIBLE);
                            EraserView.currentMode = EraserView.MODE_ERASE;
                            break;

                        case 2:
                            eraserView.setMode(EraserView.MODE_REPAIR);
                            magicHelperContainer.setVisibility(View.GONE);
                            eraseHelperContainer.setVisibility(View.VISIBLE);
                            EraserView.currentMode = EraserView.MODE_REPAIR;
                            break;

                        case 3:
                            eraserView.setMode(EraserView.MODE_ZOOM);
                            EraserView.currentMode = EraserView.MODE_ZOOM;
                            magicHelperContainer.setVisibility(View.GONE);
                            eraseHelperContainer.setVisibility(View.VISIBLE);
                            break;

                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            final TextView indicator = findViewById(R.id.offsetIndicator);
            final SeekBar seekBar = findViewById(R.id.seekBar_offset);
            // The label starts from the seek bar's current progress. Later changes update both the
            // label and the view's offset together.
            indicator.setText(getString(R.string.text_offsetDistance, seekBar.getProgress()));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    eraserView.setCircleSpace(progress);
                    indicator.setText(getString(R.string.text_offsetDistance, progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            eraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label shows half the progress, while the view receives the full value.
                    // For example, progress 20 shows 10.
                    eraseBrushSizeText.setText(getString(R.string.text_erase_brush_size, progress / 2));
                    eraserView.setBrushSize(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            autoEraseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The threshold is shown zero-padded to two digits, so 7 displays as "07". The
                    // mask is then refreshed so the new threshold takes effect at once.
                    autoEraseIndicator.setText(String.format("%02d", seekBar.getProgress()));
                    eraserView.setMagicThreshold(seekBar.getProgress());
                    eraserView.refreshMask();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // setProgress fires the listener only if the value changes. The next two lines apply
            // the same values directly, so the state is right even when the bar was already at 20.
            eraseSeekBar.setProgress(20);
            eraserView.setBrushSize(eraseSeekBar.getProgress());
            eraseBrushSizeText.setText(getString(R.string.text_erase_brush_size, eraseSeekBar.getProgress() / 2));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Setting progress to 25 goes through the auto-erase listener, which refreshes the mask,
        // if the value changed. The view's threshold is then set directly either way.
        resetMagicThreshold();
    }

    public void resetMagicThreshold() {
        autoEraseSeekBar.setProgress(25);
        eraserView.setMagicThreshold(autoEraseSeekBar.getProgress());
    }

    /**
     * An enabled button gets full opacity and a disabled one gets 0.3. updateUndoButton below uses
     * the same pattern.
     */
    public void updateRedoButton() {
        if (eraserView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    public void updateUndoButton() {
        if (eraserView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_eraser);
        // Both bitmaps come from the static holder. initEditor later swaps originalBitmap for a
        // scaled copy and reads foregroundBitmap again.
        originalBitmap = BitmapHolder.backgroundBitmap;
        suitBitmap = BitmapHolder.foregroundBitmap;
        bindViews();
        // Must follow bindViews, because it reads mainLayout.
        waitForLayout();
        setupClickListeners();
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.adConatiner));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles whatever BitmapCache holds, and the background field, which is the scaled copy
        // if initEditor ran.
        BitmapCache.getInstance().recycleBitmap();
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
          originalBitmap.recycle();
        }
        if (suitBitmap != null) {
          suitBitmap.isRecycled();
        }
        // The editor view only exists once the layout pass has created it
        if (eraserView != null) {
            eraserView.recycle();
        }
    }

    public void setupClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BitmapCache stores its own mutable copy of the result, which the caller can then
                // claim with takeBitmap.
                BitmapCache.getInstance().setBitmap(eraserView.getResultBitmap());
                setResult(RESULT_OK);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After undoing, updateUndoButton and updateRedoButton set the final enabled state
                // and alpha of both buttons from the view's history.
                eraserView.undo();

                if (eraserView.canUndo()) {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1.0f);
                } else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.4f);
                }
                updateUndoButton();
                updateRedoButton();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eraserView.redo();
                updateUndoButton();
                updateRedoButton();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled after a reset, whatever the view reports, until
                // updateUndoButton or updateRedoButton next runs.
                eraserView.reset();
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.4f);
                redoButton.setEnabled(false);
                redoButton.setAlpha(0.4f);
            }
        });

        suitVisibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // suitVisible starts false, so the first click passes true to the view.
                suitVisible = !suitVisible;
                eraserView.setSuitVisibility(suitVisible);
            }
        });
    }
}
