/*
 * Grid adapter that shows one icon and one name for each promoted app in a list it keeps by
 * reference. Because it holds that list by reference, the caller's later changes to its order show
 * up here. getView reuses recycled rows through a holder stored in the view tag. Icons are loaded
 * through PromoHelper.loadImage on every bind.
 */
package com.velrenix.womensaree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ads.promo.PromoHelper;

import com.womenfashion.photosuit.R;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {


    private Context context;
    private List<PromoHelper.PromoApp> items;

    public PromotionAdapter(Context context, List<PromoHelper.PromoApp> items) {
        this.context = context;
        this.items = items;
    }


    public PromoHelper.PromoApp getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        // Ids are offset past the list size: with 5 items, position 0 gets id 6 and position 4
        // gets id 10.
        return position + items.size() + 1L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        class ViewHolder {
            public ImageView imageView;
            public TextView textView;
        }


        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item_fromotion, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.text_view_prom);
            holder.imageView = convertView.findViewById(R.id.image_view);

            convertView.setTag(holder);

            // Runs only when a row is first inflated, so recycled rows are not shaken again as the
            // grid scrolls.
            final Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.shake);
            convertView.setAnimation(animation1);
            animation1.start();

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        PromoHelper.loadImage(items.get(position).iconUrl, holder.imageView);
        holder.textView.setText(""+items.get(position).name);
        return convertView;

    }

    public boolean hasStableIds() {
        return true;
    }


}
