package com.stickers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.view.StickerView;

/**
 * Links the editors' touch overlay (topView) to the sticker layer beside it.
 */
public class StickerManager {

    /** Overlay that sits beside the StickerView in the same parent; set by the editor screens. */
    public static RelativeLayout topView;

    /** Clears the current sticker of every StickerView among topView's siblings. */
    public static void clearSelection() {
        // Does nothing before an editor sets topView, or while topView has no parent ViewGroup.
        if (topView == null || !(topView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) topView.getParent();
        // Only direct children of the parent are checked; StickerViews nested deeper keep their
        // selection.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).clearSelection();
            }
        }
    }
}
