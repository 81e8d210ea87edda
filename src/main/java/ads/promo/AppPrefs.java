/*
 * Wraps one private SharedPreferences file in a single lazily created instance, with typed getters
 * and setters for a restriction version code, an account key, the remote and file paths of the
 * stickers, suits and backgrounds lists, and the promo list URL. Each getter returns a fixed
 * default while its key has never been written. Each setter writes through apply(), so the new
 * value can be read at once and reaches disk later.
 */
package ads.promo;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrenix.womensaree.MyApp;

public class AppPrefs {
    private SharedPreferences prefs;
    private static AppPrefs instance;

    private AppPrefs() {
        prefs = MyApp.getInstance().getSharedPreferences("wsarredffsafpref", Context.MODE_PRIVATE);

    }

    /**
     * After the first call every caller gets the same instance, and so the same preferences file.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * Returns 0 until a version code has been stored.
     */
    public int getRestrVersionCode() {
        return prefs.getInt("restrvercode", 0);
    }

    public void setRestrVersionCode(int restrVersionCode) {
        prefs.edit().putInt("restrvercode", restrVersionCode).apply();
    }

    public String getAccountKey() {
        return prefs.getString("prurjhhddkff", "d");
    }

    public void setAccountKey(String accountKey) {
        prefs.edit().putString("prurjhhddkff", accountKey).apply();
    }

    /**
     * The remote path and the file path of each list are kept under separate keys, so each can
     * change alone.
     */
    public String getStickersRemotePath() {
        return prefs.getString("stickersremotepath", "defa");
    }

    public void setStickersRemotePath(String stickersRemotePath) {
        prefs.edit().putString("stickersremotepath", stickersRemotePath).apply();
    }


    public String getStickersFilePath() {
        return prefs.getString("stickersfilepath", "stickers/stickers.txt");
    }

    public void setStickersFilePath(String stickersFilePath) {
        prefs.edit().putString("stickersfilepath", stickersFilePath).apply();
    }


    public void setSuitFilePath(String path) {
        prefs.edit().putString("suitFilePath", path).apply();
    }

    public String getSuitFilePath() {
        return prefs.getString("suitFilePath", "suits/suitlist.txt");
    }

    public void setSuitRemotePath(String path)
    {
        prefs.edit().putString("suitRemotePath", path).apply();
    }

    public String getSuitRemotePath()
    {
        return prefs.getString("suitRemotePath", "sdsdsds");
    }

    public String getBgRemotePath()
    {
        return prefs.getString("bgremotepath", "");
    }

    public String getBgFilePath()
    {
        // This key is separate from the suits list path, although both return the same default.
        return prefs.getString("bggFilePath", "suits/suitlist.txt");
    }
    public void setBgFilePath(String path)
    {
        prefs.edit().putString("bggFilePath", path).apply();
    }

    public void setBgRemotePath(String path)
    {
        prefs.edit().putString("bgremotepath", path).apply();
    }

    /**
     * The promo apps' list URL from remote config; empty until a fetch has stored one.
     */
    public String getAppPromotionUrl()
    {
        // The empty default lets callers tell that no URL has been stored yet.
        return prefs.getString("apppromotionurl", "");
    }

    public void setAppPromotionUrl(String url)
    {
        prefs.edit().putString("apppromotionurl", url).apply();
    }



}
