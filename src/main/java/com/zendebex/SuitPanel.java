package com.zendebex;

import android.app.Activity;

import com.velrenix.womensaree.activity.BaseActivity;
import com.view.SuitView;

/**
 * The editor's strip of bundled suits: a tap puts that suit on the SuitView, and the icon opens
 * the online suits list.
 */
public class SuitPanel extends SuitListPanel {

	/**
	 * Index of the suit EditorActivity shows by default.
	 */
	private static final int DEFAULT_SUIT = 7;

	private SuitView suitView;

	public SuitPanel(Activity context, SuitView suitView) {
		super(context);
		this.suitView = suitView;
	}

	@Override
	public int getSelected() {
		// Always reports the default index, whichever suit was tapped since.
		return DEFAULT_SUIT;
	}

	@Override
	public void onItemSelected(int index) {
		suitView.loadAssetImage(getSuitAt(index));
	}

	/**
	 * The host must be a BaseActivity; any other host makes this cast throw ClassCastException.
	 */
	@Override
	public void onIconClick() {
		((BaseActivity) getContext()).showSuitFragment();
	}
}
