/*
 * Bottom toolbar for SuitEditorAdjActivity with five icon-and-label items. Background and crop
 * open as animated panels in frame_top with a null SuitView. Eraser, sticker and sticker-list
 * items delegate to the activity. Panels are swapped and closed the same way as in BottomPanel,
 * but no visibility listener is involved.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.beldarex.SuitEditorAdjActivity;
import com.quanozo.EraserActivity;
import com.womenfashion.photosuit.R;

import java.util.ArrayList;
import java.util.List;

public class SuitEditAdjBottomPanel extends ItemListPanel<Integer[]>{
	
	/**
	 * Parallel to iconName; index i matches case i in onItemSelected.
	 */
	private int []iconImage={
			R.mipmap.ic_bg,
			R.mipmap.ic_crop,
			R.mipmap.ic_erase,
			R.mipmap.ic_sticker,
			R.mipmap.ic_text
	};
	
	private int []iconName={
			R.string.background,
			R.string.crop_text,
			R.string.text_erase,
			R.string.stickers_text,
			R.string.text_text
	};
	
	private AnimatedPanel 	currentPanel;
	private FrameLayout  	topFrame	;
	private Activity activity;
	
	
	public SuitEditAdjBottomPanel(Context context, AttributeSet attrs) {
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
		List<Integer[]> items = new ArrayList<Integer[]>()	;
		for( int i=0; i<iconName.length; i++ ){
    		Integer[] data = new Integer[]{ iconImage[i], iconName[i] };
    		items.add( data )						;
    	}
		
		super.setItems( c, items )					;
		topFrame  = findViewById( R.id.frame_top ); 
	}
	
	@Override
	public boolean isSelectionEnabled() {
		// Taps do not highlight items.
		return false;
	}
	
	@Override
	public void onItemSelected(final int position) {
		
		Activity c=null;
		if( getContext() instanceof Activity ){
			c = (Activity) getContext();
		}
		
		// Any open panel is removed immediately, without its exit animation.
		if( currentPanel!=null ){
			if( topFrame!=null ){
				topFrame.removeView( currentPanel );
			}
			currentPanel = null;
		}
		
		if( topFrame==null ){
			topFrame  = findViewById( R.id.frame_top );
		}
		
		switch( position ){
			case 0:
				// With a null SuitView, BackgroundPanel follows its SuitEditorAdjActivity
				// branches.
				currentPanel = new BackgroundPanel(c,null );
				topFrame.addView( currentPanel )	;
				break;
			case 1: 
				currentPanel = new CropPanel(c,null); 
				topFrame.addView( currentPanel )	;
				break;
			// Cases 2 to 4 cast the host to SuitEditorAdjActivity and add no panel.
			case 2:
				((SuitEditorAdjActivity) c).launchEditorFor( EraserActivity.class );
				break;
			case 3:
				((SuitEditorAdjActivity) c).showStickerFragment();
				break;
			case 4:
				((SuitEditorAdjActivity) c).showStickerListFragment();
				break;
		}
		
		if( currentPanel!=null ){
			// GONE first so show actually runs the enter animation.
			currentPanel.setVisibility( GONE );
			currentPanel.show()		  ;
		}
	}
	
	public boolean closeCurrentPanel(){
		// Returns true only if a panel was open; highlights are cleared while the hide still
		// animates.
		if( currentPanel!=null ){
			if( topFrame!=null ){
				final AnimatedPanel hidden = currentPanel;
				currentPanel.hide( new HideListener() {
					@Override
					public void onHidden() {
						// Runs only after the exit animation ends.
						topFrame.removeView( hidden );
						// A panel opened while this one was hiding stays.
						if( currentPanel==hidden ){
							currentPanel = null;
						}
					}
				} );
				
			}
			deselectAll();
			return true;
		}
		return false;
	}
	
}
