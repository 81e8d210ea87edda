/*
 * Abstract base for a horizontal strip of ImageTextView items inflated from panel_scroll_layout. A
 * subclass passes its items to setItems and handles taps in onItemSelected. isSelectionEnabled
 * decides whether a tap first highlights the item through selectItem. Each item is drawn according
 * to the runtime type of its data.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.view.ImageTextView;
import com.womenfashion.photosuit.R;

import ads.promo.PromoHelper;

import java.util.List;

abstract public class ItemListPanel<T> extends AnimatedPanel {
	
    /**
     * Filled by populateItems; deselectAll and selectItem iterate it, so they need populateItems
     * to have run first.
     */
    private LinearLayout 	itemContainer	;
    private ImageView 		iconView		;
    /**
     * Built in the constructor, before subclasses call setItems, so the items created there get a
     * listener that is already in place.
     */
    private View.OnClickListener itemClickListener;

    public abstract void onItemSelected(int index);

    public ItemListPanel(Context context) {
        super(context);
        initItemClickListener();
    }

    public ItemListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemClickListener();
    }

    private void initItemClickListener() {

        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the item's position, set in populateItems.
                int index = (Integer) v.getTag();
                if( isSelectionEnabled() ){
                	selectItem(index);	
                }
                onItemSelected(index);
            }
        };

    }

    protected void setItems( Activity context, List<T> items ){
    	// Passing count and index as 0 selects the default sizing branch.
    	populateItems( context, items, 0, 0 );
    }
    
    protected void populateItems(Activity context, List<T> items, int count, int index) {
        // attachToRoot true adds the inflated layout to this panel, and the lookups search the
        // panel.
        View scroller = context.getLayoutInflater().inflate(R.layout.panel_scroll_layout, this, true);

        iconView = scroller.findViewById(R.id.staticIcon);
        final HorizontalScrollView scroll = scroller.findViewById(R.id.hsv_pn_filter);
        itemContainer = scroller.findViewById(R.id.ln_pn_filter_con);
        if (itemContainer != null) {
            itemContainer.removeAllViews();

            int itemSize = PromoHelper.screenHeight / 9;
            int margin = (int) PromoHelper.dpToPx(5);
            int itemHeight;
            // Height scales with index/count: on a 1920 px screen itemSize is 213, so count 4 and
            // index 2 give 106 px plus 25dp.
            if (count != 0 && index != 0) {
                margin = (int) PromoHelper.dpToPx(2);
                // height scaled by the index/count ratio, plus extra room
                itemHeight = (int) (itemSize * (index * 1.0f / count) + PromoHelper.dpToPx(25));
            } else {
                // Default items are a tenth of the screen height, for example 192 px on a 1920 px
                // screen.
                itemSize = PromoHelper.screenHeight / 10;
                itemHeight = itemSize;
            }

            // up to five items share the screen width evenly
            int itemWidth = items.size() <= 5 ? PromoHelper.screenWidth / items.size() : itemSize;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            lp.leftMargin = margin;
            lp.rightMargin = margin;

            for (int i = 0; i < items.size(); i++) {
                ImageTextView itemView = new ImageTextView(context);

                T t = items.get(i);
                // Element types other than these five leave the item view without data.
                if (t instanceof Integer) {
                    itemView.setData((Integer) t);
                } else if (t instanceof String) {
                    itemView.setData(String.valueOf(t));
                } else if (t instanceof String[]) {
                    // The first two array elements go to setAssetImage in order.
                    itemView.setAssetImage(((String[]) t)[0], ((String[]) t)[1]);
                } else if (t instanceof Integer[]) {
                    // An image resource and a text resource, as built by the bottom panels.
                    itemView.setImageAndText(((Integer[]) t)[0], ((Integer[]) t)[1]);
                } else if (t instanceof Bitmap) {
                    itemView.setData((Bitmap) t);
                }

                itemView.setTag(Integer.valueOf(i));
                itemView.setLayoutParams(lp);
                itemView.setOnClickListener(itemClickListener);

                itemContainer.addView(itemView);
            }

            // Posted so the strip goes back to the start after layout.
            scroll.post(new Runnable() {
                public void run() {
                    scroll.scrollTo(0, 0);
                }
            });
        }
    }

    protected void setName(String name) {
    }

    public void deselectAll() {
        if (itemContainer.getChildCount() > 0) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View p = itemContainer.getChildAt(i);
                if (p == null)
                    continue;

                if (p instanceof ImageTextView) {
                    ((ImageTextView) p).setSelected(false);
                }
            }
        }
    }

    /**
     * An index outside the children deselects every item.
     */
    protected void selectItem(int selectedIdx) {
        if (itemContainer.getChildCount() > 0) {
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View p = itemContainer.getChildAt(i);
                if (p == null)
                    continue;

                if (p instanceof ImageTextView) {
                    ((ImageTextView) p).setSelected(selectedIdx == i);
                }
            }
        }
    }

    /**
     * Uses the icon found by the last populateItems, so it must be called after the items are set.
     */
    protected void setStaticIcon(int visibility, int resId, final IconClickListener listener) {
        iconView.setVisibility(visibility);
        iconView.setImageResource(resId);

        iconView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);

            }
        });
    }

    public interface IconClickListener {
        public void onClick(View v);
    }

	public abstract boolean isSelectionEnabled();
}
