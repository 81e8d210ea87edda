/*
 * Shows a strip of four text buttons (gallery, camera, colour, remove) that set the editor
 * background. A tap highlights the button and dispatches on its tag index in onButtonSelected.
 * When the host is EditorActivity the result goes to the SuitView; when it is
 * SuitEditorAdjActivity it goes to that activity's work bitmap or background; any other host is
 * ignored. A second static icon opens the host's background fragment.
 */
package com.zendebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldarex.SuitEditorAdjActivity;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.lanbetec.activity.ImageSelectFragment;
import com.view.SuitView;
import com.womenfashion.photosuit.R;

import ads.promo.PromoHelper;
import image.utils.BitmapUtils;
import yuku.ambilwarna.AmbilWarnaDialog;

public class BackgroundPanel extends AnimatedPanel {

	/**
	 * Holds one Button per label, each tagged with its position; highlightButton walks it by child
	 * index.
	 */
	private LinearLayout buttonContainer;
    private ImageView iconView;
    /**
     * The host activity; its runtime type chooses which branch each action takes.
     */
    private Activity activity;
    /**
     * Used only in the EditorActivity branches; SuitEditAdjBottomPanel passes null here.
     */
    private SuitView suitView;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // createButtons tags every button with an Integer, so this unboxing cast matches.
            int index = (Integer) v.getTag();
            highlightButton(index);
            onButtonSelected(index);
        }
    };

    /**
     * Last chosen index; read by the post-layout scroll and highlight in createButtons.
     */
    private int selectedIndex = 0;

    public interface StaticIconClickListener {
        public void onClick(View v);
    }

    public interface ImageUriListener {
        public void onImageUri(Uri imageUri);
    }

    /**
     * The context is cast to Activity, so any other context throws ClassCastException.
     */
    public BackgroundPanel(Context context, SuitView suitView) {
        super(context);
        this.suitView = suitView;
        init((Activity) context);
    }

    private void init(Activity c) {
        activity = c;
        // Label order must match the cases in onButtonSelected: 0 gallery, 1 camera, 2 colour, 3
        // remove.
        createButtons(c, new int[]{
                R.string.gallert_text,
                R.string.camera_text,
                R.string.color_text,
                R.string.remove_bg
        });
    }

    /**
     * Any index other than 0 to 3 only updates selectedIndex.
     */
    public void onButtonSelected(int index) {
        selectedIndex = index;
        switch (index) {
            case 0:
                pickGalleryImage();
                break;
            case 1:
                pickCameraImage();
                break;
            case 2:
                pickColor();
                break;
            case 3:
                removeBackground();
                break;
        }
    }

    /**
     * Opens the host's gallery picker; on selection the picker is popped with onBackPressed, then
     * the image is loaded scaled to the screen size.
     */
    private void pickGalleryImage() {
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).openGallery(new ImageSelectFragment.OnImageSelectListener() {
                @Override
                public void onImageSelected(Uri imageUri) {
                    ((EditorActivity) activity).onBackPressed();
                    Bitmap bitmap = BitmapUtils.getInstance().loadScaledBitmap(activity, imageUri, PromoHelper.screenWidth, PromoHelper.screenHeight);
                    // A null bitmap from loading leaves the background unchanged.
                    if (bitmap != null && suitView != null) {
                        suitView.setSuitViewBackGround(bitmap);
                    }
                }
            });
        } else if (activity instanceof SuitEditorAdjActivity) {
            ((SuitEditorAdjActivity) activity).showGalleryFragment(new ImageSelectFragment.OnImageSelectListener() {
                @Override
                public void onImageSelected(Uri imageUri) {
                    ((SuitEditorAdjActivity) activity).onBackPressed();
                    Bitmap bitmap = BitmapUtils.getInstance().loadScaledBitmap(activity, imageUri, PromoHelper.screenWidth, PromoHelper.screenHeight);
                    if (bitmap != null) {
                        ((SuitEditorAdjActivity) activity).setWorkBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Same flow as the gallery, but without popping anything first.
     */
    private void pickCameraImage() {
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).openCamera(new ImageUriListener() {
                @Override
                public void onImageUri(Uri imageUri) {
                    Bitmap bitmap = BitmapUtils.getInstance().loadScaledBitmap(activity, imageUri, PromoHelper.screenWidth, PromoHelper.screenHeight);
                    if (bitmap != null) {
                        suitView.setSuitViewBackGround(bitmap);
                    }
                }
            });
        } else if (activity instanceof SuitEditorAdjActivity) {
            ((SuitEditorAdjActivity) activity).openCamera(new ImageUriListener() {
                @Override
                public void onImageUri(Uri imageUri) {
                    Bitmap bitmap = BitmapUtils.getInstance().loadScaledBitmap(activity, imageUri, PromoHelper.screenWidth, PromoHelper.screenHeight);
                    if (bitmap != null) {
                        ((SuitEditorAdjActivity) activity).setWorkBackground(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            });
        }
    }

    private void pickColor() {

        AmbilWarnaDialog colorPicker;
        // The picker opens on red; cancelling changes nothing.
        colorPicker = new AmbilWarnaDialog(activity, Color.RED, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                if (activity instanceof EditorActivity) {
                    suitView.setSuitViewBackGround(color);
                } else if (activity instanceof SuitEditorAdjActivity) {
                    ((SuitEditorAdjActivity) activity).setWorkBackground(new ColorDrawable(color));
                }
            }
        });
        colorPicker.show();
    }


    /**
     * A transparent colour clears whichever background the host uses.
     */
    private void removeBackground() {
        if (activity instanceof EditorActivity) {
            suitView.setSuitViewBackGround(Color.TRANSPARENT);
        } else if (activity instanceof SuitEditorAdjActivity) {
            ((SuitEditorAdjActivity) activity).setWorkBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The labels array holds string resources shown as button text, not images.
     */
    protected void createButtons(Activity context, int[] labels) {
        // With attachToRoot true the layout is added to this panel, so the lookups below search
        // the whole panel.
        View scroller = context.getLayoutInflater().inflate(R.layout.panel_scroll_layout, this, true);

        iconView = scroller.findViewById(R.id.staticIcon);
        final HorizontalScrollView scroll = scroller.findViewById(R.id.hsv_pn_filter);
        buttonContainer = scroller.findViewById(R.id.ln_pn_filter_con);
        if (buttonContainer != null) {
            buttonContainer.removeAllViews();

            // Button height is a ninth of the screen height, for example 1920 / 9 = 213 px.
            int buttonHeight = PromoHelper.screenHeight / 9;
            final int margin = (int) PromoHelper.dpToPx(3);

            FrameLayout.LayoutParams lp;
            // With fewer than five labels they share the screen width, for example 1080 / 4 = 270
            // px each, plus a 3dp margin on each side; all buttons share this one LayoutParams.
            if (labels != null && labels.length < 5) {
                lp = new FrameLayout.LayoutParams(PromoHelper.screenWidth / labels.length, buttonHeight);
            } else {
                lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
            }
            lp.leftMargin = margin;
            lp.rightMargin = margin;

            int titleTextColor = PromoHelper.resolveThemeColor(context, R.attr.titleTextColor);
            for (int i = 0; i < labels.length; i++) {
                Button b = new Button(context);
                b.setSingleLine(true);
                b.setTextColor(titleTextColor);
                b.setSingleLine(true);
                b.setText(labels[i]);
                b.setTypeface(Typeface.SANS_SERIF);
                // This later call wins over the theme title colour set above, so the text is
                // white.
                b.setTextColor(Color.WHITE);

                b.setTag(Integer.valueOf(i));
                b.setLayoutParams(lp);
                b.setOnClickListener(buttonClickListener);
                buttonContainer.addView(b);
            }
            // Posted so it runs after layout. It scrolls to selectedIndex × buttonHeight × 1.01;
            // for example index 2 with a height of 213 gives 430 px.
            scroll.post(new Runnable() {
                public void run() {
                    scroll.scrollTo((int) (selectedIndex * buttonHeight * 1.01f), 0);
                }
            });
        }
        highlightButton(selectedIndex);

        // The static icon casts the host to BaseActivity to open its background fragment.
        setStaticIcon(View.VISIBLE, R.mipmap.a0, new StaticIconClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) activity).showBackgroundFragment();
            }
        });
    }

    /**
     * Paints the chosen child in the theme's colorPrimary and every other child transparent; an
     * index outside the children leaves all of them transparent.
     */
    protected void highlightButton(int selectedIdx) {
        int primaryColor = PromoHelper.resolveThemeColor(getContext(), R.attr.colorPrimary);
        if (buttonContainer.getChildCount() > 0) {
            for (int i = 0; i < buttonContainer.getChildCount(); i++) {
                View p = buttonContainer.getChildAt(i);
                if (p == null)
                    continue;
                if (selectedIdx == i) {
                    p.setBackgroundColor(primaryColor);
                } else {
                    p.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * With a null listener the icon still shows, but taps do nothing.
     */
    protected void setStaticIcon(int visibility, int resId, final StaticIconClickListener listener) {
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
}
