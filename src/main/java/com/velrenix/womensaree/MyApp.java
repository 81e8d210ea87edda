/*
 * Application object that makes itself reachable through a static accessor and lazily builds one
 * shared Volley request queue and image loader for the rest of the app. The instance is stored in
 * onCreate, so getInstance returns null until the application has been created. attachBaseContext
 * installs split and multidex support before other code loads. onCreate replaces the StrictMode VM
 * policy and starts the Mobile Ads SDK.
 */
package com.velrenix.womensaree;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import ads.promo.BitmapLruCache;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitcompat.SplitCompatApplication;

import com.google.android.gms.ads.MobileAds;
import com.womenfashion.photosuit.R;

public class MyApp extends SplitCompatApplication {
    public static final String TAG = MyApp.class.getSimpleName();
    private static MyApp instance;

    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    public static synchronized MyApp getInstance() {
        return instance;
    }
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries some tag that it can
        // later be cancelled by.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SplitCompat.install(this);
        MultiDex.install(this);
    }

    public ImageLoader getImageLoader() {
        // Created on the first call and reused after that; it draws its requests from the same
        // queue getRequestQueue returns.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(),
                    new BitmapLruCache());
        }

        return this.imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A policy built with no options replaces the default one, so StrictMode reports no VM
        // violations, including file URIs passed in intents such as the camera output in
        // WomenSareMenu.
        StrictMode.setVmPolicy(builder.build());
        instance = this;

        MobileAds.initialize(MyApp.this, getResources().getString(R.string.admob_appId));
    }



}
