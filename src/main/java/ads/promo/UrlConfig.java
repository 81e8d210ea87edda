package ads.promo;

/**
 * Answers the service URLs the app calls; the promo apps' URL is the one remote config stored.
 */
public class UrlConfig {
    private static UrlConfig instance;

    public static UrlConfig getInstance() {
        if (instance == null) {
            instance = new UrlConfig();
        }
        return instance;
    }

    public String getPromoAppsUrl() {
        // Read on every call, so a value stored later by remote config is picked up.
        return AppPrefs.getInstance().getAppPromotionUrl();
    }
}
