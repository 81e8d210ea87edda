/*
 * Slides a view in with the down-in animation or out with the down-out animation, and reports
 * through HideListener once a hide has finished and the view is GONE. The animating flag is set
 * only for a hide, so a second hide during one is ignored. show only acts when the panel is not
 * VISIBLE.
 */
package com.zendebex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.womenfashion.photosuit.R;

public class AnimatedPanel extends FrameLayout {
   
	/**
	 * True only from the start of a hide animation until its end; hide checks it so an exit
	 * already running is not restarted.
	 */
	private boolean animating = false;
	
	public AnimatedPanel(Context context) {
		super(context);
		resetAnimating();
	}
	
	public AnimatedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetAnimating();
	}
	
	private void resetAnimating (){
		animating = false;
	}
	
	private void animateVisibility ( final View vw, final boolean show, final HideListener listener ){
		// The view is made VISIBLE before either animation so the exit animation is also drawn.
		vw.setVisibility( VISIBLE );
		animating = !show;
		Animation anim = null;
		if ( show ){
			anim = AnimationUtils.loadAnimation ( getContext(),
					 R.anim.anim_down_in 
            );
		} else {
			anim = AnimationUtils.loadAnimation ( getContext(),
					 R.anim.anim_down_out  
			);
		}
		anim.setAnimationListener( new Animation.AnimationListener() {
 			public void onAnimationStart(Animation animation) {}
 			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
 				if( show ) {
 					vw.setVisibility(VISIBLE);
 				} else {
 					// Cleared only when a hide ends, which lets the next hide through.
 					animating = false;
 					vw.setVisibility(GONE);
 					
 					if( listener!=null ){
 						listener.onHidden();
 					}
 				}
			}
		} );
		vw.startAnimation( anim ) ;
	}
	
	public void hide( final HideListener listener ){
		if( !animating ){
			if( getVisibility()!=View.GONE ){
				animateVisibility( this, false, listener);
			}
		}
	}
	
	/**
	 * A hide sets the view VISIBLE while it animates, so show does nothing until the hide has
	 * ended.
	 */
	public void show()	{
		if( getVisibility()!=View.VISIBLE ){
			animateVisibility( this, true, null );
		}
	}
	
	public interface HideListener{
		public void onHidden();
	}
	
}
