/*
 * Builds the tool strip for the hosting activity: an EditorActivity gets three tools and any other
 * host gets two. Each item pairs the same crop icon with the tool's label. The tool classes and
 * the items share one order, so a tapped index picks the matching class, which is handed to the
 * host to launch.
 */
package com.zendebex;

import android.app.Activity;

import com.beldarex.SquareCropActivity;
import com.beldarex.SuitEditorAdjActivity;
import com.facecrop.activity.FaceCropActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.view.SuitView;
import com.welbeto.activity.FeatureCutActivity;
import com.womenfashion.photosuit.R;

import coloreditor.activity.ColorEditorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of the editing tools of the hosting editor; a tap starts that tool on the current photo.
 */
public class CropPanel extends ItemListPanel<Integer[]> {

	/**
	 * Holds the tool classes in the same order as the items, so tools[i] belongs to item i.
	 */
	private Class<?>[] tools;

	public CropPanel(Activity context, SuitView suitView) {
		super(context);
		int[] names;
		if (context instanceof EditorActivity) {
			tools = new Class<?>[]{FeatureCutActivity.class, FaceCropActivity.class, ColorEditorActivity.class};
			names = new int[]{R.string.free_cut_text, R.string.face_crop_text, R.string.color_text};
		} else {
			tools = new Class<?>[]{SquareCropActivity.class, FeatureCutActivity.class};
			names = new int[]{R.string.square_crop_text, R.string.free_cut_text};
		}
		List<Integer[]> items = new ArrayList<>();
		for (int name : names) {
			// Each item is {icon, label}.
			items.add(new Integer[]{R.mipmap.ic_crop, name});
		}
		setItems(context, items);
	}

	@Override
	public void onItemSelected(int index) {
		// A host that is neither of these two types launches nothing on a tap.
		if (getContext() instanceof EditorActivity) {
			((EditorActivity) getContext()).openEditorTool(tools[index]);
		} else if (getContext() instanceof SuitEditorAdjActivity) {
			((SuitEditorAdjActivity) getContext()).launchEditorFor(tools[index]);
		}
	}

	@Override
	public boolean isSelectionEnabled() {
		return false;
	}
}
