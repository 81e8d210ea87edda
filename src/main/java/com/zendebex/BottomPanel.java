/*
 * Main editor bottom toolbar with six icon-and-label items built from two parallel arrays. A tap
 * replaces the tool panel held in frame_top (suit, background or crop), or asks EditorActivity to
 * open the eraser, sticker or text screen. Only one panel is kept in currentPanel.
 * closeCurrentPanel animates it out and removes it once the hide has finished.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;
import com.womenfashion.photosuit.R;

import java.util.ArrayList;
import java.util.List;

public class BottomPanel extends ItemListPanel<Integer[]>{
	
	/**
	 * Parallel to iconName; index i forms item i and matches case i in onItemSelected.
	 */
	private int []iconImage={
			R.mipmap.ic_suit,
			R.mipmap.ic_bg,
			R.mipmap.ic_crop,
			R.mipmap.ic_erase,
			R.mipmap.ic_sticker,
			R.mipmap.ic_text
	};
	
	private int []iconName={
			R.string.suits_text,
			R.string.background,
			R.string.crop_text,
			R.string.text_erase,
			R.string.stickers_text,
			R.string.text_text
	};
	
	private AnimatedPanel currentPanel	;
	private FrameLayout  	topFrame	;
	private SuitView		suitView	;
	private VisibilityListener listener	;
	private Activity activity;
	
	public interface VisibilityListener{
		public void onPanelClosed( boolean isClosed );
	}
	
	public BottomPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}
	
	private void init( Context c ){
		if( c instanceof Activity ){
			initItems( (Activity) c )	;
		}
	}
	
	private void initItems(Activity c){
		
		activity = c;
		List<Integer[]> items = new ArrayList<>()	;
		for( int i=0; i<iconName.length; i++ ){
    		Integer[] data = new Integer[]{ iconImage[i], iconName[i] };
    		items.add( data )						;
    	}
		
		super.setItems( c, items )					;
		// frame_top is searched for inside this panel; onItemSelected repeats the lookup if it was
		// not found here.
		topFrame  = findViewById( R.id.frame_top ); 
	}
	
	/**
	 * Items are built in the constructor, so setting this afterwards does not rebuild the strip.
	 */
	public void setIconImage(int[] iconImage) {
		this.iconImage = iconImage;
	}
	
	public void setIconName(int[] iconName) {
		this.iconName = iconName;
	}
	
	@Override
	public boolean isSelectionEnabled() {
		// Taps do not highlight items, because each item acts as a command.
		return false;
	}
	
	@Override
	public void onItemSelected(final int position) {
		
		Activity c=null;
		if( getContext() instanceof Activity ){
			c = (Activity) getContext();
		}
		
		// The previous panel is removed at once, without its exit animation.
		if( currentPanel!=null ){
			if( topFrame!=null ){
				topFrame.removeView( currentPanel );
			}
			currentPanel = null;
		}
		
		if( topFrame==null ){
			topFrame  = findViewById( R.id.frame_top );
		}
		
		// Cases 3 to 5 cast the host to EditorActivity and add no panel.
		switch( position ){
			case 0:
				currentPanel = new SuitPanel(c,suitView ); 
				topFrame.addView( currentPanel )	;
				break;
			case 1:
				currentPanel = new BackgroundPanel(c,suitView );
				topFrame.addView( currentPanel )	;
				break;
			case 2: 
				currentPanel = new CropPanel(c,suitView ); 
				topFrame.addView( currentPanel )	;
				break;
			case 3:
				((EditorActivity)c).openEraser();
				break;
			case 4:
				((EditorActivity)c).showStickerFragment();
				break;
			case 5:
				((EditorActivity)c).showTextStickerFragment();
				break;
		}
		
		if( currentPanel!=null ){
			// Set to GONE first because show only animates a panel that is not already VISIBLE,
			// and a new view starts visible.
			currentPanel.setVisibility( GONE );
			currentPanel.show()		  ;
		}
	}
	
	public boolean closeCurrentPanel(){
		// The listener is told before the panel check, so it fires even when no panel is open.
		if( listener!=null ){
			listener.onPanelClosed( true );
		}
		if( currentPanel!=null ){
			if( topFrame!=null ){
				final AnimatedPanel hidden = currentPanel;
				currentPanel.hide( new HideListener() {
					@Override
					public void onHidden() {
						topFrame.removeView( hidden );
						// A panel opened while this one was hiding stays.
						if( currentPanel==hidden ){
							currentPanel = null;
						}
					}
				} );
				
			}
			// Highlights are cleared right away while the hide is still animating; returns true
			// only if a panel was open.
			deselectAll();
			return true;
		}
		return false;
	}
	
	/**
	 * Panels receive suitView when they are built, so it must be set before an item is tapped.
	 */
	public void setSuitView( SuitView suitView ) {
		this.suitView = suitView;
	}
}
