/*
 * Abstract strip of suit entries, one for each file under the "suits" asset folder, stored as
 * "suits/<name>" paths. It builds its items in the constructor, highlights the index returned by
 * getSelected, and routes static icon taps to onIconClick. Taps highlight the tapped item; the
 * default onItemSelected does nothing.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.womenfashion.photosuit.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SuitListPanel extends ItemListPanel<String>{

	List<String> suitPaths = new ArrayList<String>();
	
	public SuitListPanel(Context context) {
		super(context);
		// The context is cast to Activity, and loadSuits calls the subclass's getSelected during
		// construction.
		loadSuits( (Activity) context );
	}
	
	public int getSuitSize(){
		return suitPaths.size();
	}
	
	public String getSuitAt( int index ){
		return suitPaths.get( index );
	}
	
	protected void loadSuits(Activity context){
		suitPaths.clear();
		
		String[] suits = null;
		try {
			suits = context.getAssets().list( "suits" );
		} catch (IOException e) {
			e.printStackTrace();
			// On an IO failure a toast shows the message and the list stays empty.
			Toast.makeText( context, ""+e.getMessage(), Toast.LENGTH_LONG ).show();
		}
		// A null listing runs the loop zero times.
		for( int i=0;i<( suits==null ? 0 : suits.length ); i++ ){
			this.suitPaths.add( "suits/"+suits[i] );
		}
		
		super.setItems( context, suitPaths );
		selectItem( getSelected() );
		setStaticIcon( View.VISIBLE, R.mipmap.a0, new IconClickListener() {
			@Override
			public void onClick(View v) {
				onIconClick();
			}
		});
	}
	
	public abstract int getSelected();
	
	public void onIconClick(){} 

	@Override
	public void onItemSelected(int index) {}

	@Override
	public boolean isSelectionEnabled() {
		return true;
	}

}
