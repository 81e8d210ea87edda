/*
 * Lets the user erase the background of a photo and returns the masked result. onCreate measures
 * the screen, subtracts 120dp from its height, and posts loadImage. loadImage decodes the image on
 * a worker thread, fits it to the screen, pads it with a 40dp transparent border and fits it
 * again. When its progress dialog is dismissed, either the activity finishes or setupEditor builds
 * the MaskView. The static imageWidth, imageHeight and originalBitmap carry the unpadded geometry
 * from loadImage to createBackdrop and onDoneEditing, which crops the border back off before
 * applying the mask.
 */
package com.quanozo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.velrenix.womensaree.activity.BaseActivity;
import com.womenfashion.photosuit.R;
import ads.promo.AdManager;
import lib.eraser.ImageUtils;
import lib.eraser.MaskView;
import lib.eraser.ZoomTouchListener;

@SuppressWarnings("deprecation")
public class BgEraserActivity extends BaseActivity {

	/**
	 * Loaded from the trans_bg_tile drawable in the runnable posted by onCreate; static, so it is
	 * shared across instances.
	 */
	public static Bitmap transBgTile;
	/**
	 * Repeating shader over the padded original, scaled to view size; each createBackdrop call
	 * replaces it.
	 */
	public static BitmapShader tileShader;
	/**
	 * Set by onDoneEditing to the original with the edited mask applied; the same bitmap is also
	 * handed to BitmapCache.
	 */
	public static Bitmap resultBitmap;
	private Bitmap sourceBitmap = null;
	/**
	 * Slots 0 to 3 hold the magic, manual erase, repair and zoom buttons; highlightMode matches
	 * entries by view id, not by index.
	 */
	private View modeButtons[] = new View[4];
	/**
	 * highlightMode skips null entries.
	 */
	private View[] modeOverlays = new View[4];
	private ImageView backgroundView, overlayView;
	public Uri imageUri;
	private RelativeLayout mainLayout, seekContainer;
	private LinearLayout thresholdSeekLayout, offsetSeekLayout;
	private SeekBar offsetSeekBar, radiusSeekBar, thresholdSeekBar,
			offsetAnotherSeekBar;
	private MaskView editorView;
	private TextView undoCountText, redoCountText;
	private ImageButton undoButton, redoButton;
	/**
	 * Screen pixels with 120dp taken off the height, set in onCreate before loadImage runs; both
	 * fit-to-screen scalings target these.
	 */
	private int viewHeight;
	private int viewWidth;
	/**
	 * Size of the fitted image before padding; createBackdrop and onDoneEditing rebuild the padded
	 * size from these plus two margins.
	 */
	public static int imageWidth,imageHeight;
	/**
	 * Mutable copy of the unpadded image; onDoneEditing applies the mask to it and then recycles
	 * it.
	 */
	public static Bitmap originalBitmap;

	/**
	 * Written by the loader thread and read by the dismiss listener, which chooses between finish
	 * and setupEditor.
	 */
	private boolean loadFailed = false;

	/**
	 * Skips null and already recycled bitmaps, so the same bitmap can be passed more than once.
	 */
	private void recycleBitmap(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * Decoding runs off the UI thread behind a non-cancelable dialog, and the dialog's dismiss
	 * listener acts as the continuation.
	 */
	private void loadImage(Uri uri) {
		if (isDestroyed() || isFinishing()) {
			return;
		}
		imageUri = uri;
		loadFailed = false;
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.wait), true);
		dialog.setCancelable(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (imageUri != null) {
						// The longer screen side bounds the decode; for a 1080x1980 view that is
						// 1980.
						int longerSide = viewWidth > viewHeight ? viewWidth : viewHeight;
						sourceBitmap = ImageUtils.loadScaledBitmap(imageUri, BgEraserActivity.this,  longerSide);

						if (sourceBitmap.getWidth() <= viewWidth){
							sourceBitmap.getHeight();
						}
						// Rescales when either side exceeds the view or both sides are smaller;
						// for a 1080x1980 view, a 1080x1500 bitmap matches neither case and is
						// kept as is.
						if (sourceBitmap.getWidth() > viewWidth
								|| sourceBitmap.getHeight() > viewHeight
								|| (sourceBitmap.getWidth() < viewWidth && sourceBitmap
									.getHeight() < viewHeight)) {
							sourceBitmap = ImageUtils.scaleBitmap(sourceBitmap, viewWidth, viewHeight);
						}
					} else {
						// With no URI in the intent, the image comes from BitmapCache instead.
						sourceBitmap = BitmapCache.getInstance().takeBitmap();
					}

					// A null bitmap marks failure, so the dismiss listener finishes the activity.
					if (sourceBitmap == null) {
						loadFailed = true;
					} else {


						// Copied before padding, so originalBitmap holds only the unpadded pixels
						// at imageWidth x imageHeight.
						originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

						// If dpToPx gives 120px, a 1080x1440 image becomes a 1320x1680 canvas.
						int expansionAmount = ImageUtils.dpToPx(BgEraserActivity.this, 40);

						imageWidth = sourceBitmap.getWidth();
						imageHeight = sourceBitmap.getHeight();
						Bitmap expandedImage = Bitmap.createBitmap(sourceBitmap.getWidth() + expansionAmount*2, sourceBitmap.getHeight() + expansionAmount*2, sourceBitmap.getConfig());

						Canvas canvas = new Canvas(expandedImage);

						canvas.drawColor(Color.TRANSPARENT);

						// Drawing at (margin, margin) leaves a transparent border of margin pixels
						// on every side.
						canvas.drawBitmap(sourceBitmap, expansionAmount, expansionAmount, null);

						sourceBitmap = expandedImage;

						// The padded bitmap is larger than before, so it is usually fitted to the
						// view again here.
						if (sourceBitmap.getWidth() > viewWidth
								|| sourceBitmap.getHeight() > viewHeight
								|| (sourceBitmap.getWidth() < viewWidth && sourceBitmap
										.getHeight() < viewHeight)) {
							sourceBitmap = ImageUtils.scaleBitmap(sourceBitmap, viewWidth, viewHeight);
						}
					}
					Thread.sleep(10);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					loadFailed = true;
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					loadFailed = true;
					dialog.dismiss();
				}
				// Runs on every path, so the dismiss listener always fires, whether loading
				// succeeded or failed.
				dialog.dismiss();
			}
		}).start();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (loadFailed) {
					finish();
				} else {

					setupEditor();
				}
			}
		});
	}

	/**
	 * editorView stays null until setupEditor runs, so every listener set up here checks for null
	 * first.
	 */
	private void bindViews() {
		seekContainer = findViewById(R.id.seek_container_reltive);
		seekContainer.setVisibility(View.INVISIBLE);

		new TextView(this);

		mainLayout = findViewById(R.id.main_rel);
		thresholdSeekLayout = findViewById(R.id.lay_threshold_seek);
		offsetSeekLayout = findViewById(R.id.lay_offset_seek);

		modeButtons[0] = findViewById(R.id.btn_magic_rel);
		modeButtons[1] = findViewById(R.id.btn_man_erase_rel);
		modeButtons[2] = findViewById(R.id.btn_repair_rel);
		modeButtons[3] = findViewById(R.id.btn_zoom_rel);

		offsetSeekBar = findViewById(R.id.offset_seekbar);
		offsetAnotherSeekBar = findViewById(R.id.offset_seekbar_another);

		SeekBar.OnSeekBarChangeListener offsetSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (editorView != null) {
					// Offset is progress minus 150; progress 225 gives 75.
					editorView.setOffset(progress - 150);
					editorView.invalidate();
				}

			}
		};

		offsetSeekBar.setOnSeekBarChangeListener(offsetSeekBarListener);
		// Both offset bars share one listener, so either bar sets the same editor offset.
		offsetAnotherSeekBar.setOnSeekBarChangeListener(offsetSeekBarListener);


		radiusSeekBar = findViewById(R.id.radius_seekbar);
		SeekBar.OnSeekBarChangeListener radiusSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (editorView != null) {
					// Radius is progress plus 2; progress 18 gives 20.
					editorView.setRadius(progress + 2);
					editorView.invalidate();
				}

			}
		};
		radiusSeekBar.setOnSeekBarChangeListener(radiusSeekBarListener);

		thresholdSeekBar = findViewById(R.id.threshold_seekbar);
		SeekBar.OnSeekBarChangeListener thresholdSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The threshold is applied only when the thumb is released, as progress plus 10
				// (20 gives 30), so applyThreshold runs once per drag.
				if (editorView != null) {
					editorView.setThreshold(seekBar.getProgress() + 10);
					editorView.applyThreshold();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		};
		thresholdSeekBar.setOnSeekBarChangeListener(thresholdSeekBarListener);

		// consume touches so they do not reach the views below
		offsetSeekLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				return true;
			}
		});

	}

	/**
	 * Must run only after a successful load, because it reads sourceBitmap and relies on the
	 * static size fields and originalBitmap that the loader set.
	 */
	private void setupEditor() {
		editorView = new MaskView(this);
		overlayView = new ImageView(this);
		editorView.setImageBitmap(sourceBitmap);
		// The overlay shows the tinted backdrop; building it also refreshes tileShader.
		overlayView.setImageBitmap(createBackdrop(sourceBitmap));
		editorView.setTouchEnabled(false);
		editorView.setMode(0);
		editorView.invalidate();

		// These progress values map through the listeners to offset 75 and radius 20, which match
		// the values set directly below.
		offsetSeekBar.setProgress(225);
		radiusSeekBar.setProgress(18);
		thresholdSeekBar.setProgress(20);
		editorView.setRadius(20);
		editorView.setOffset(75);
		editorView.invalidate();

		// Clears any pinch transform left on mainLayout before the new views are added.
		mainLayout.setScaleX(1.0f);
		mainLayout.setScaleY(1.0f);
		mainLayout.setTranslationX(0);
		mainLayout.setTranslationY(0);

		mainLayout.removeAllViews();

		// The overlay is added first so it draws beneath editorView; it stays hidden until repair
		// mode.
		mainLayout.addView(overlayView);
		mainLayout.addView(editorView);

		editorView.invalidate();

		overlayView.setVisibility(View.GONE);

		// Undo and redo counts go to updateHistoryButton, which posts to the UI thread.
		editorView.setUndoRedoListener(new MaskView.UndoRedoListener() {

			@Override
			public void onUndoStateChanged(boolean enabled, int undoStatesLeft) {
				if (enabled) {
					updateHistoryButton(undoCountText, undoStatesLeft,
							undoButton, R.drawable.undo, enabled);
				} else {
					updateHistoryButton(undoCountText, undoStatesLeft,
							undoButton, R.drawable.undo, enabled);
				}
			}

			@Override
			public void onRedoStateChanged(boolean enabled, int redoStatesLeft) {
				if (enabled) {
					updateHistoryButton(redoCountText, redoStatesLeft,
							redoButton, R.drawable.redo, enabled);
				} else {
					updateHistoryButton(redoCountText, redoStatesLeft,
							redoButton, R.drawable.redo, enabled);
				}
			}
		});

		sourceBitmap.recycle();

		editorView.setActionListener(new MaskView.ActionListener() {

			@Override
			public void onToolChanged(final int mode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Mode 0 hides the seek container and mode 1 shows it; any other mode
						// leaves it unchanged.
						if (mode == 0) {
							seekContainer.setVisibility(View.GONE);
						}
						if (mode == 1) {
							seekContainer.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			public void onToolFinished(final int mode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});

		// The editor starts in zoom mode, with touches going to mainLayout's zoom listener.
		onViewZoom(null);
	}
	
	/**
	 * Returns the padded original with a translucent blue rectangle (alpha 100 of 255) over the
	 * image area, scaled to the view; as a side effect it rebuilds tileShader from an untinted
	 * padded copy.
	 */
	public Bitmap createBackdrop(Bitmap original) {

		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#87ceeb"));
		paint.setAlpha(100);

		int margin = ImageUtils.dpToPx(this, 40);

		// Falls back to ARGB_8888 when the source reports no config.
		Bitmap.Config conf = original.getConfig() == null ? Bitmap.Config.ARGB_8888 : original.getConfig();

		Bitmap bitmapBackdrop = Bitmap.createBitmap(imageWidth+margin*2, imageHeight+margin*2, conf);
		Canvas canvas = new Canvas(bitmapBackdrop);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(originalBitmap,  margin, margin, null);
		// Draw a rectangle.
		canvas.drawRect(margin, margin, imageWidth + margin, imageHeight + margin, paint);

		Bitmap expandedImage = Bitmap.createBitmap(imageWidth+margin*2, imageHeight+margin*2, original.getConfig());

		Canvas canvasExpanded = new Canvas(expandedImage);

		canvasExpanded.drawColor(Color.TRANSPARENT);

		canvasExpanded.drawBitmap(originalBitmap, margin, margin, null);

		tileShader = new BitmapShader(ImageUtils.scaleBitmap(expandedImage, viewWidth, viewHeight),
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		bitmapBackdrop = ImageUtils.scaleBitmap(bitmapBackdrop, viewWidth, viewHeight);

		return bitmapBackdrop;

	}

	/**
	 * Posts the update to the UI thread so it can be called from any thread; null views are
	 * skipped.
	 */
	public void updateHistoryButton(final TextView textView, final int value,
			final ImageView icon, final int backgroundRes, final boolean enabled) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (icon != null) {
					icon.setBackgroundResource(backgroundRes);
					icon.setEnabled(enabled);
				}
				if (textView != null) {
					textView.setText(String.valueOf(value));
				}
			}
		});
	}

	/**
	 * Marks the button whose id matches, sets seek-bar and overlay visibility for that tool, and
	 * gives the editor the current layout scale.
	 */
	public void highlightMode(int activeId) {
		for (int i = 0; i < modeButtons.length; i++) {
			if (modeButtons[i].getId() == activeId) {
				((RelativeLayout) modeButtons[i])
						.setBackgroundResource(R.drawable.btn_selected);
				if (modeOverlays[i] != null) {
					modeOverlays[i].setBackgroundResource(R.drawable.btn_selected);
				}
			} else {
				((RelativeLayout) modeButtons[i])
						.setBackgroundResource(R.drawable.btn_unselected);
				if (modeOverlays[i] != null) {
					modeOverlays[i].setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		if (activeId == R.id.btn_man_erase_rel) {
			offsetSeekLayout.setVisibility(View.VISIBLE);
			thresholdSeekLayout.setVisibility(View.GONE);
		}
		if (activeId == R.id.btn_magic_rel) {
			// Reverses the listener's mapping so the bar shows the current offset; an offset of 75
			// gives progress 225.
			offsetAnotherSeekBar.setProgress(editorView.getOffset() + 150);
			offsetSeekLayout.setVisibility(View.GONE);
			thresholdSeekLayout.setVisibility(View.VISIBLE);
		}
		if (activeId == R.id.btn_repair_rel) {
			offsetSeekLayout.setVisibility(View.GONE);
			thresholdSeekLayout.setVisibility(View.GONE);
		}
		if (activeId == R.id.btn_zoom_rel) {
			offsetSeekLayout.setVisibility(View.GONE);
			thresholdSeekLayout.setVisibility(View.GONE);
		}

		if(activeId == R.id.btn_repair_rel) {
			// The tinted original is visible only while repairing.
			overlayView.setVisibility(View.VISIBLE);
		}else{
			overlayView.setVisibility(View.GONE);
		}

		if (activeId != R.id.btn_zoom_rel) {
			// Outside zoom mode the editor gets mainLayout's current scale, for example 2.0 after
			// a pinch.
			editorView.setZoomScale(mainLayout.getScaleX());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// call superclass method
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request code 224 passes success up the chain.
		if (resultCode == RESULT_OK && requestCode == 224) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always ends the screen with RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Click handler that cancels the same way the back button does.
	 */
	public void onCancleEditing(View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle icicle) {

		// call superclass method
		super.onCreate(icicle);

		setContentView(R.layout.activity_bg_eraser);

		bindViews();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		viewHeight = displaymetrics.heightPixels;
		viewWidth = displaymetrics.widthPixels;
		// For example, 2340px minus 120dp at density 3 leaves 1980px.
		viewHeight = viewHeight - ImageUtils.dpToPx(this, 120);
		// A zero-delay post still runs on a later main-loop turn, after onCreate has returned.
		mainLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (backgroundView != null) {
					backgroundView
							.setImageBitmap(ImageUtils.loadScaledResource(
									BgEraserActivity.this,
									R.drawable.trans_bg_tile, viewWidth,
									viewHeight));
				}
				transBgTile = ImageUtils.loadBitmap(BgEraserActivity.this,
						R.drawable.trans_bg_tile);
				Intent intent = getIntent();
				loadImage(intent.getData());

			}
		}, 0);

		if (backgroundView != null) {
			backgroundView.setImageBitmap(ImageUtils.loadScaledResource(this,
					R.drawable.trans_bg_tile, viewWidth, viewHeight));
		}

		AdManager.showBanner(BgEraserActivity.this,
				(LinearLayout) findViewById(R.id.adContiner));
	}

	@Override
	protected void onDestroy() {
		// A dialog owned by the editor is dismissed only when the activity is destroyed without
		// finishing, such as on a configuration change.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (!isFinishing() && editorView != null
				&& editorView.progressDialog != null
				&& editorView.progressDialog.isShowing()) {
			editorView.progressDialog.dismiss();
		}
		// Releases whatever bitmap BitmapCache still holds.
		BitmapCache.getInstance().recycleBitmap();
		super.onDestroy();
	}

	/**
	 * Maps the view-sized mask back onto the original by undoing the padding: with imageWidth
	 * 1080, imageHeight 1440 and margin 120, the mask is scaled to 1320x1680, then cropped at
	 * (120,120) to 1080x1440.
	 */
	public void onDoneEditing(View view) {
		if (editorView == null)
			return;

		Bitmap editedBitmap = editorView.getFinalBitmap();

		if (editedBitmap != null) {
			try {
				int margin = ImageUtils.dpToPx(this, 40);

				final Bitmap paddedBitmap = ImageUtils.scaleBitmap(editedBitmap, imageWidth+margin*2, imageHeight+margin*2);
				final Bitmap croppedBitmap = Bitmap.createBitmap(paddedBitmap, margin, margin, paddedBitmap.getWidth()-margin*2, paddedBitmap.getHeight()-margin*2);
				final Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, imageWidth, imageHeight, true);

				// The masked result goes both to the static field and to BitmapCache for the next
				// screen.
				resultBitmap = ImageUtils.applyMask(originalBitmap, scaledBitmap);
				BitmapCache.getInstance().setBitmap(resultBitmap);
				setResult(RESULT_OK);
				Handler handler = new Handler();
				// Recycling of the intermediates and of originalBitmap waits one second, then the
				// activity finishes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						recycleBitmap(paddedBitmap);
						recycleBitmap(scaledBitmap);
						recycleBitmap(croppedBitmap);
						recycleBitmap(editedBitmap);
						recycleBitmap(originalBitmap);
						finish();
					}
					}, 1000);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				// On out of memory the screen stays open, so the user can retry.
				Toast.makeText(this, "Not enough memory, please try again", Toast.LENGTH_SHORT).show();
			}
		} else {
			// With no final bitmap, the activity finishes without calling setResult.
			finish();
		}
	}

	/**
	 * Removing mainLayout's zoom listener lets touches reach the editor; mode 0 is magic erase.
	 */
	public void onMagicErase(View v) {
		if (editorView != null) {
			highlightMode(R.id.btn_magic_rel);
			editorView.setTouchEnabled(true);
			mainLayout.setOnTouchListener(null);
			editorView.setMode(0);
			editorView.invalidate();
		}
	}

	public void onManualErase(View v) {
		if (editorView != null) {
			highlightMode(R.id.btn_man_erase_rel);
			editorView.setTouchEnabled(true);
			mainLayout.setOnTouchListener(null);
			// Mode 1 is manual erase.
			editorView.setMode(1);
			editorView.invalidate();
		}

	}

	/**
	 * A worker thread posts redo to the UI thread and dismisses the wait dialog after a 10ms
	 * sleep.
	 */
	public void onRedo(View view) {
		if (editorView != null) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, "",
					getString(R.string.wait), true);
			progressDialog.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BgEraserActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								editorView.redo();
							}
						});
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}).start();
		}
	}

	public void onRepair(View v) {
		if (editorView != null) {
			highlightMode(R.id.btn_repair_rel);
			editorView.setTouchEnabled(true);
			mainLayout.setOnTouchListener(null);
			// Mode 2 is repair.
			editorView.setMode(2);
			editorView.invalidate();
		}
	}

	/**
	 * Same flow as onRedo, but calls undo.
	 */
	public void onUndo(View view) {
		if (editorView != null) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, "",
					getString(R.string.wait), true);
			progressDialog.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BgEraserActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								editorView.undo();
							}
						});
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				}
			}).start();
		}
	}

	/**
	 * Disables editor touches and attaches a new ZoomTouchListener to mainLayout on each call;
	 * mode 3 is zoom.
	 */
	public void onViewZoom(View v) {
		if (editorView != null) {
			editorView.setTouchEnabled(false);
			ZoomTouchListener zoomListener = new ZoomTouchListener();
			mainLayout.setOnTouchListener(zoomListener);
			highlightMode(R.id.btn_zoom_rel);
			editorView.setMode(3);
			editorView.invalidate();
		}
	}
}
