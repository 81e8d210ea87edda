/*
 * Lets the user trace a shape over a picture and cut that shape out with a soft edge. onCreate
 * takes a bitmap from BitmapCache, scales it to the screen and shows it in a CropView laid out at
 * the bitmap's own size. The crop button turns the shared CropView.points into a filled, blurred
 * mask, keeps only the source pixels under it, and previews the result in a dialog. Done puts the
 * cutout back into BitmapCache and finishes with RESULT_OK. Delete and retry reset the CropView so
 * the shape can be traced again.
 */
package com.welbeto.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.velrenix.womensaree.activity.BaseActivity;
import com.womenfashion.photosuit.R;
import ads.promo.AdManager;
import app.crop.BitmapCache;
import app.crop.BitmapScaler;
import ui.cropview.CropView;

public class FeatureCutActivity extends BaseActivity 
implements View.OnClickListener{
	
	RelativeLayout cropLayout;
	CropView cropView;
	/**
	 * sourceBitmap is the screen-fitted image and is recycled in onDestroy; cutBitmap holds the
	 * latest cutout and is recycled before each new cut.
	 */
	Bitmap sourceBitmap,cutBitmap;
	/**
	 * Kept as a field so the dialog's button listeners can cancel it.
	 */
	private Dialog featherDialog;
	private int screenWidth;
	private int screenHeight;
	static FeatureCutActivity instance;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_cut_activity);
		
		// This stores the running activity for the static getInstance accessor; onDestroy clears it.
		instance = this;
		
		AdManager.showBanner( this, (LinearLayout)findViewById(R.id.adConatiner));
		
		cropLayout = findViewById(R.id.cropLyt);
		
		findViewById(R.id.retryBtn).setOnClickListener(this);
		findViewById(R.id.InnercropBtn).setOnClickListener(this);
		
		
		
		// The screen size must be read before fitBitmapToScreen runs, because that method scales
		// to these fields; read later, both would still be 0.
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		try {
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
		} catch (Exception e) {
			
		}
		
		
		sourceBitmap      = BitmapCache.getInstance().takeBitmap(true,true);
		sourceBitmap = fitBitmapToScreen(sourceBitmap);
		
		// fitBitmapToScreen returns null for a null input, so a missing cached image also ends
		// here; the early return keeps the layout code from touching a null bitmap.
		if ( sourceBitmap == null || sourceBitmap.isRecycled() ) {
			Toast.makeText(this, "Image is not valid", Toast.LENGTH_SHORT ).show();
			finish();
			return ;
		}
		
		// The layout matches the bitmap's pixel size, so the traced points can be used directly as
		// coordinates in a canvas of that size in createFeatherBitmap.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		cropLayout.setLayoutParams(layoutParams);
		cropView = new CropView(this);
		cropView.setBitmap(sourceBitmap);
		
		
		cropLayout.addView(cropView);
		
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		
		builder.setTitle(R.string.hint_dialog_title );
		builder.setCancelable( true );
		builder.setMessage(R.string.hint_dialog_message );
		builder.setPositiveButton(R.string.hint_dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap(sourceBitmap);
		// The check stops an older instance that is destroyed late from clearing a newer one.
		if (instance == this)
			instance = null;
	}
	
	
	private Bitmap fitBitmapToScreen( final Bitmap bitmap ) {
		
		if ( bitmap == null )
			return null;
		
		return BitmapScaler.scale(bitmap,screenWidth,screenHeight,BitmapScaler.ScaleMode.FIT);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
	    case R.id.InnercropBtn:
			
			// The previous cutout is freed first, so pressing crop repeatedly does not keep
			// earlier cutouts in memory.
			if ( cutBitmap != null && !cutBitmap.isRecycled() ) {
				cutBitmap.recycle();
			}
			cutBitmap = createFeatherBitmap(true);
			 
			 
			 featherDialog = new Dialog(this,R.style.aleartDialog);
			 featherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 featherDialog .setContentView(R.layout.feather_dialog);
			 ImageView img = featherDialog.findViewById(R.id.img);
			 img.setImageBitmap(cutBitmap);
			 
			 featherDialog.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					featherDialog.cancel();
					// The result goes into the cache before finish, so the caller receives
					// RESULT_OK with the new bitmap already stored.
					BitmapCache.getInstance().setBitmap(cutBitmap);
					setResult(RESULT_OK);
					FeatureCutActivity.this.finish();
				}
			});
			 
			 featherDialog.findViewById(R.id.btnimgDelete).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					featherDialog.cancel();
					cropView.reset();
					findViewById(R.id.optionLyt).setVisibility(View.GONE);
				}
			});
			 
			 featherDialog.show();
			
			break;

		     case R.id.retryBtn:
			 
			      cropView.reset();
			      findViewById(R.id.optionLyt).setVisibility(View.GONE);
			 
			      break;

		    default:
		         break;
		}
		
		
	}
	
	private Bitmap createFeatherBitmap( final boolean feather ) {
		
		// The new bitmap has the source's size and config and starts fully transparent, so
		// anything outside the path stays clear.
		Bitmap cloneBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight() , sourceBitmap.getConfig());
		
		
		Canvas canvas = new Canvas(cloneBitmap);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor( Color.parseColor("#CCCCCD") );
		
		if ( feather ) {
			// A radius of 40 pixels softens the mask edge, so the cut fades out over roughly that
			// distance instead of ending sharply.
			paint.setMaskFilter( new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
		}
		
		Path path = new Path();
		
		// The path begins at the first point shared by CropView and joins the rest in order.
		for (int i = 0; i < CropView.points.size(); i++) {
			if (i == 0)
				path.moveTo(CropView.points.get(i).x, CropView.points.get(i).y);
			else
				path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
		}
		
		
		// The fill closes the open contour and paints an alpha mask. Its colour does not matter,
		// only its coverage.
		canvas.drawPath(path, paint);
		
		// SRC_IN keeps each source pixel scaled by the mask's alpha there. Inside the path (alpha
		// 255) a pixel stays whole, at a half-blurred edge (about 128) it becomes roughly half
		// transparent, and outside (0) it is dropped.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		canvas.drawBitmap(sourceBitmap, 0, 0,paint);
		

		return cloneBitmap;
	}

	private void recycleBitmap( final Bitmap bitmap ) {
	   if ( bitmap != null && !bitmap.isRecycled() ) {
		   bitmap.recycle();
	   } 
   }
	
	/**
	 * Returns the running activity, or null before onCreate and after onDestroy.
	 */
	public static FeatureCutActivity getInstance() {
		return instance;
	}
}
