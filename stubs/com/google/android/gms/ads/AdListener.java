// Stand-in for Google Mobile Ads' AdListener: callbacks of an ad; the stand-in ads never call them.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
