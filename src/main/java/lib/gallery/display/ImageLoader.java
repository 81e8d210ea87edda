/*
 * Shows the picture at a path through Glide as a view's background rather than an ImageView's
 * content, using one lazily created shared instance.
 */
package lib.gallery.display;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the picture at a path as the background of a view that is not an ImageView.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(String path, View view) {
        // CustomViewTarget binds the request to the view, so Glide cancels and replaces an earlier
        // request on the same view when a new load starts.
        Glide.with(view).load(path).into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            // A failed load leaves whatever background the view already had.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
                // When Glide clears or recycles the request, the placeholder replaces the loaded
                // drawable, so the view stops showing a resource Glide may reuse.
                view.setBackground(placeholder);
            }
        });
    }
}
