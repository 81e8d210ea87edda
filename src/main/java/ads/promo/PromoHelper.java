/*
 * Collects static helpers used across the app: screen metrics and dp conversion, theme colors and
 * tinting for buttons and seek bars, a preferences accessor, Volley image loading, and a list of
 * cross-promoted apps fetched from a remote JSON endpoint. init should run first, because it
 * stores the Context and caches the display metrics and status bar height that dpToPx and the
 * public size fields rely on. The promo list is fetched once and held statically, so later
 * loadPromoApps calls answer from it at once. Network and image requests go through the queue and
 * image loader held by the app singleton, and results come back through listener callbacks.
 */
package ads.promo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import com.velrenix.womensaree.MyApp;
import com.womenfashion.photosuit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoHelper {

    /**
     * Activity starts so far; BaseActivity shows an interstitial on every other one.
     */
    public static int activityStartCount = 0;

    /**
     * Filled by loadPromoApps. Once it is non-empty it is not fetched again, and listeners receive
     * this same list object.
     */
    static List<PromoApp> promoApps = new ArrayList<>();

    /**
     * Set by init; while it is still null, dpToPx falls back to doubling its input.
     */
    public static Context appContext;

    /**
     * Raw pixel sizes set by init and zero before it runs; statusBarHeight is 25 when the system
     * dimension cannot be found.
     */
    public static int screenWidth, screenHeight, statusBarHeight;
    private static DisplayMetrics metrics;

    private static final String TAG = "PromoHelper";

    /**
     * Without init a density of 2 is assumed, so 10dp gives 20. Otherwise applyDimension scales by
     * the display density: 10dp at density 3.0 gives 30px. If the conversion throws, dp is
     * returned unchanged.
     */
    public static float dpToPx(float dp) {
        if (appContext == null) {
            return dp * 2;
        }
        if (metrics == null) {
            metrics = appContext.getResources().getDisplayMetrics();
        }
        try {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        } catch (Exception e) {
        }
        return dp;
    }

    /**
     * Resolves the attribute through the context's theme and follows references; for a color
     * attribute, data holds the ARGB int.
     */
    public static int resolveThemeColor(Context context, int res) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(res, typedValue, true);
        return typedValue.data;
    }

    public static class PromoApp {
        public String name;
        public String iconUrl;
        public String redirectUrl;

        public PromoApp(String packageName, String redirectUrl, String name, String iconUrl) {
            this.redirectUrl = redirectUrl;
            this.name = name;
            this.iconUrl = iconUrl;
        }
    }

    public interface PromoListener {
        void onPromoLoaded(List<PromoApp> promoApps);
    }

    /**
     * Reads a boolean flag from the app's private preferences file; it is false when the flag was
     * never written.
     */
    public static boolean isBannerEnabled(Context context) {
        return getPrefs(context).getBoolean("mobfoxbannerst", false);
    }

    /**
     * A non-empty cached list is handed back synchronously. Otherwise an asynchronous GET is
     * queued, and the listener is called only if at least one app remains after filtering, so an
     * empty result produces no callback. The listener may be null.
     */
    public static void loadPromoApps(final Context context, final PromoListener promoListener) {
        if (promoApps.size() >= 1) {
            if (promoListener != null) {
                promoListener.onPromoLoaded(promoApps);
            }
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, UrlConfig.getInstance().getPromoAppsUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        // The dialog is hidden on both the success and the error path.
                        progressDialog.hide();

                        try {
                            // If the "status" key is missing, a JSONException is thrown; it is
                            // caught below and shows a short "failed" toast.
                            if (response.getBoolean("status")) {
                                JSONArray array = (JSONArray) response.get("applist");
                                if (array != null) {
                                    // Clearing before refilling keeps overlapping requests,
                                    // started while the list was still empty, from adding the same
                                    // entries twice.
                                    promoApps.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        if (object != null) {

                                            // All four keys are required. A missing key throws,
                                            // which ends the loop, keeps the entries added so far
                                            // and skips the listener.
                                            String appName = object.getString("name");
                                            String packageName = object.getString("package_name");
                                            String redirectUrl = object.getString("redirect_url");
                                            String iconUrl = object.getString("app_icon_url");

                                            // The entry whose package matches the running app is
                                            // skipped, so the app never lists itself.
                                            if (!packageName.equals(context.getPackageName() + "")) {
                                                promoApps.add(new PromoApp(packageName, redirectUrl, appName, iconUrl));
                                            }
                                        }
                                    }
                                    if (promoApps != null && promoApps.size() > 0 && promoListener != null) {
                                        promoListener.onPromoLoaded(promoApps);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                progressDialog.hide();
            }
        });

        // Sent through the shared Volley queue held by the app singleton.
        MyApp.getInstance().

                addToRequestQueue(req, "promotional_url");
    }


    /**
     * Every preference read in this class goes to this one private file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("fmpssp", Context.MODE_PRIVATE);
    }

    /**
     * Spaces are replaced with %20 so that such URLs can be requested; other characters are passed
     * through unchanged. Volley's ImageLoader can call onResponse at once with a null bitmap
     * before the download finishes, hence the null check. On error only a log line is written, and
     * the view keeps its current image.
     */
    public static void loadImage(String imageUrl, final ImageView imageView) {

        MyApp.getInstance().

                getImageLoader().

                get(imageUrl.replaceAll(" ", "%20"),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "Image Load Error: " + error.getMessage());
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response.getBitmap() != null) {
                                    imageView.setImageBitmap(response.getBitmap());
                                }
                            }
                        });
    }

    public interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Works like loadImage but hands the bitmap to the listener instead; a null listener means the
     * result is dropped.
     */
    public static void loadBitmap(String imageUrl, final BitmapListener listener) {

        MyApp.getInstance().

                getImageLoader().

                get(imageUrl.replaceAll(" ", "%20"),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "Image Load Error: " + error.getMessage());
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response.getBitmap() != null && listener != null) {
                                    listener.onBitmapLoaded(response.getBitmap());
                                }
                            }

                        });
    }

    /**
     * Must run before dpToPx is used or the screen size fields are read. The status bar height is
     * looked up by name in the android package; an identifier of 0 means not found, and 25 is
     * used.
     */
    public static void init(Context context) {
        appContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        metrics = displayMetrics;
        PromoHelper.screenWidth = displayMetrics.widthPixels;
        PromoHelper.screenHeight = displayMetrics.heightPixels;
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 25;

        isBannerEnabled(context);
    }

    public static void tintButton(ImageButton imageButton, int id) {
        Context context = imageButton.getContext();
        int color = resolveThemeColor(context, R.attr.color);
        tintButtonColor(imageButton, id, color);
    }

    public static void tintButtonColor(ImageButton imageButton, int id, int color) {
        Context context = imageButton.getContext();
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable myIcon = ContextCompat.getDrawable(context, id).mutate();
        myIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        imageButton.setImageDrawable(myIcon);
        // The background is replaced with the selector drawable, so any background set earlier is
        // lost.
        imageButton.setBackgroundResource(R.drawable.btn_selector);
    }

    public static void tintSeekBar(SeekBar seekBar) {
        Context context = seekBar.getContext();
        // getThumb() exists only from API 16; below that, the seek bar keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final Drawable drawable = seekBar.getThumb();
            if (drawable != null) {
                drawable.setColorFilter(
                        resolveThemeColor(context, R.attr.colorPrimary),
                        PorterDuff.Mode.SRC_ATOP
                );
                seekBar.setThumb(drawable);
            }
        }
    }


    public static void tintButtonStates(ImageButton imageButton, int id) {
        Context context = imageButton.getContext();
        int color = resolveThemeColor(context, R.attr.colorPrimaryDark);
        // Two separately mutated copies keep the pressed tint from spreading to the normal image.
        Drawable normal = ContextCompat.getDrawable(context, id).mutate();
        Drawable pressed = ContextCompat.getDrawable(context, id).mutate();
        pressed.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so WILD_CARD has to come last or it
        // would match every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(StateSet.WILD_CARD, normal);
        imageButton.setImageDrawable(stateListDrawable);
        imageButton.setBackgroundResource(R.drawable.btn_selector);
    }
}
