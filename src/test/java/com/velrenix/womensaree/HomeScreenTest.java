/*
 * Tests the home screen, WomenSareMenu, and the features it starts. These are the banner and suit
 * slideshow, remote configuration read from a JSON file named by a system property, the update and
 * exit dialogs, the promotion grid fed by a local HTTP server, the interstitial count and
 * split-install updates for the filter module. resetProcess runs before and after every test and
 * clears process-wide singletons and the config property, so state from one test does not carry
 * into the next. start grants permissions, builds and shows the home screen and drains the main
 * looper. config writes the JSON that the next start reads, and awaitStarted polls for activities
 * started from background work.
 */
package com.velrenix.womensaree;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beldarex.SuitEditorAdjActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.velrenix.womensaree.activity.BaseActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.womenfashion.photosuit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ads.promo.AdManager;
import ads.promo.AppPrefs;
import ads.promo.PromoHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * The target expected from rate-us, share and both update dialogs.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.womenfashion.photosuit";
    /**
     * Holds the files written by config and deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by serve.
     */
    private HttpServer server;

    @Before
    @After
    public void resetProcess() throws Exception {
        // One JVM runs every test: the app's process-wide singletons start afresh for each.
        setStatic(AppPrefs.class, "instance", null);
        // The cached remote-config instance is cleared so a later start cannot reuse one built for
        // the previous test.
        setStatic(com.google.firebase.remoteconfig.FirebaseRemoteConfig.class, "instance", null);
        // Play Core keeps its split install manager and listener registry, with the context it was
        // made for, in these fields of feature-delivery 2.1.0.
        setStatic(Class.forName("com.google.android.play.core.splitinstall.zzu"), "zza", null);
        setStatic(Class.forName("com.google.android.play.core.splitinstall.zzx"), "zzc", null);
        // The interstitial, promotion list and start counter are reset so the ad and promotion
        // tests begin with no ad, an empty list and a count of 0.
        setStatic(AdManager.class, "interstitial", null);
        setStatic(PromoHelper.class, "promoApps", new ArrayList<>());
        PromoHelper.activityStartCount = 0;
        // Without this property the next start gets no config file, which the failure test relies
        // on for its first start.
        System.clearProperty("photosuit.remoteconfig");
        // JUnit 4 makes a new test instance per test, so server is null in @Before, and only the
        // @After call stops a server started by serve.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void homeOpensWithBannerButtonsAndSuitSlideshow() throws Exception {
        ActivityController<WomenSareMenu> c = start();
        WomenSareMenu menu = c.get();
        // The banner is the first child of adContainer, and all four buttons must be shown on
        // screen.
        assertTrue(((LinearLayout) menu.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);
        for (int id : new int[]{R.id.btnStart, R.id.btnFolder, R.id.btnRateUs, R.id.btnShareApp}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        View bg = menu.findViewById(R.id.activity_baby_boy_menu);
        // Slides come from assets/suits in list order, and the transition pairs the current
        // picture with the next; after 4 seconds the pair has moved on by one.
        String[] suits = menu.getAssets().list("suits");
        assertSlides(bg, suits[0], suits[1]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSlides(bg, suits[1], suits[2]);
        // after a pause and resume only the new loop runs, from the first pair again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.pause().resume();
        // The resume comes at 5 s, and 3.5 s more passes 8 s, when the old loop would have reached
        // the third pair. The new loop has not yet made its first step.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertSlides(bg, suits[0], suits[1]);
    }

    @Test
    public void remoteConfigStoresValuesAndUpdateDialogOpensStore() throws Exception {
        // Each key maps to one AppPrefs getter in the order asserted below; restrictedversioncode
        // arrives as the string "1" and is stored as the int 1. isupdateavailable true brings up
        // the update dialog, whose positive button opens the store.
        config("\"stickers_remote_path\":\"http://h/st/\",\"stickers_file_path\":\"st.txt\",\"suit_remote_base_path\":\"http://h/su/\","
                + "\"suit_file_name\":\"su.txt\",\"bg_remote_base_path\":\"http://h/bg/\",\"bg_filepath\":\"bg.txt\","
                + "\"restrictedversioncode\":\"1\",\"apppromotionurl\":\"http://127.0.0.1:1/apps.json\",\"isupdateavailable\":true");
        WomenSareMenu menu = start().get();
        AppPrefs prefs = AppPrefs.getInstance();
        assertEquals(Arrays.asList("http://h/st/", "st.txt", "http://h/su/", "su.txt", "http://h/bg/", "bg.txt", 1, "http://127.0.0.1:1/apps.json"),
                Arrays.asList(prefs.getStickersRemotePath(), prefs.getStickersFilePath(), prefs.getSuitRemotePath(), prefs.getSuitFilePath(),
                        prefs.getBgRemotePath(), prefs.getBgFilePath(), prefs.getRestrVersionCode(), prefs.getAppPromotionUrl()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App Update Notification", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertView(awaitStarted(menu), STORE);
    }

    @Test
    public void remoteConfigFailureOrBadCodeKeepsStoredValuesAndShowsNoDialog() throws Exception {
        // With no config file, the start shows a toast beginning with "Exception:" and no dialog.
        // A non-numeric restrictedversioncode must keep the stored 1 while bg_filepath from the
        // same file is still stored, so one bad entry does not discard the others.
        start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception:"));
        assertNull(ShadowDialog.getLatestDialog());
        AppPrefs.getInstance().setRestrVersionCode(1);
        config("\"restrictedversioncode\":\"x\",\"bg_filepath\":\"bg.txt\"");
        start();
        assertEquals(1, AppPrefs.getInstance().getRestrVersionCode());
        assertEquals("bg.txt", AppPrefs.getInstance().getBgFilePath());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void promoGridListsOtherAppsWithIconsAndTapOpensStoreLink() throws Exception {
        Map<String, Integer> icons = new HashMap<>();
        // Alpha is served red and Beta blue. serve adds a Self entry for this app's own package
        // and removes it from icons again, and the grid must show only the two others.
        icons.put("Alpha", 0xFFFF0000);
        icons.put("Beta", 0xFF0000FF);
        String base = serve(icons);
        config("\"apppromotionurl\":\"" + base + "/apps.json\"");
        ActivityController<WomenSareMenu> first = start();
        // The first screen's grid has no adapter yet. A second screen, built after the first is
        // destroyed, must show the two apps.
        assertNull(((GridView) first.get().findViewById(R.id.promotional_gridview)).getAdapter());
        first.pause().stop().destroy();

        WomenSareMenu menu = start().get();
        GridView grid = menu.findViewById(R.id.promotional_gridview);
        // Icons load over HTTP on other threads, so the loop alternates idling and sleeping for at
        // most 200 rounds until both cells have a drawable.
        for (int i = 0; i < 200 && !iconsShown(grid, 2); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View cell = grid.getChildAt(i);
            String name = ((TextView) cell.findViewById(R.id.text_view_prom)).getText().toString();
            Bitmap icon = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.image_view)).getDrawable()).getBitmap();
            // Each icon is matched to the colour served for its name, whatever order the grid
            // uses.
            assertEquals((int) icons.get(name), icon.getPixel(4, 4));
        }
        String tapped = ((TextView) grid.getChildAt(1).findViewById(R.id.text_view_prom)).getText().toString();
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        String app = "Women Saree Photo Suit";
        // The store link gains a referrer whose utm_source and utm_content are the app's name and
        // whose utm_medium is icon, with = and & encoded as %3D and %26.
        assertView(awaitStarted(menu), "https://play.google.com/store/apps/details?id=com.example." + tapped
                + "&referrer=utm_source%3D" + app + "%26utm_medium%3Dicon%26utm_content%3D" + app);
    }

    @Test
    public void rateUsOpensStoreAndShareSendsStoreLink() throws Exception {
        WomenSareMenu menu = start().get();
        menu.findViewById(R.id.btnRateUs).performClick();
        assertView(awaitStarted(menu), STORE);
        menu.findViewById(R.id.btnShareApp).performClick();
        // Share starts a chooser. The ACTION_SEND inside it is read from EXTRA_INTENT, and its
        // text must end with a newline and the store link.
        Intent send = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE));
    }

    @Test
    public void backShowsExitDialogWhoseButtonsSendFeedbackOrExit() throws Exception {
        WomenSareMenu menu = start().get();
        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button sends feedback through a chooser whose inner intent carries the
        // support address, and it closes the dialog.
        Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(dialog.isShowing());
        // Two backs in a row open and then close the same dialog without finishing the screen.
        // After a third back, its neutral button finishes the screen.
        menu.onBackPressed();
        menu.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void restrictedVersionShowsUpdateDialogOnEveryResume() throws Exception {
        // With a stored restricted code of 1 the first start shows no dialog. Once the code is
        // raised to 2, each resume builds a new dialog with restrict_msg, and its positive button
        // opens the store.
        AppPrefs.getInstance().setRestrVersionCode(1);
        ActivityController<WomenSareMenu> home = start();
        assertNull(ShadowDialog.getLatestDialog());
        AppPrefs.getInstance().setRestrVersionCode(2);
        home.pause().resume();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(home.get().getString(R.string.restrict_msg), ((TextView) first.findViewById(android.R.id.message)).getText().toString());
        home.pause().resume();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertView(awaitStarted(home.get()), STORE);
    }

    @Test
    public void interstitialIsAskedForOnEveryOtherScreenStart() throws Exception {
        // A one-element array, because the anonymous class can capture only effectively final
        // locals. The fake ad always reports itself loaded and counts show calls, so four home
        // starts must give two shows.
        int[] shown = {0};
        setStatic(AdManager.class, "interstitial", new InterstitialAd(null) {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show() {
                shown[0]++;
            }
        });
        for (int i = 0; i < 4; i++) {
            start();
        }
        assertEquals(2, shown[0]);
    }

    @Test
    public void filterModuleInstalledStartsFilterScreenAndFailureClosesProgress() throws Exception {
        testsupport.TestSupport.initScreen();
        // Each editor screen gets split-install updates. One for another module starts nothing,
        // and one for formationfilter starts FilterActivity for a result. The bitmap left in the
        // promo BitmapHolder must then appear on suitView or imageView.
        for (Class<? extends BaseActivity> screen : Arrays.asList(EditorActivity.class, SuitEditorAdjActivity.class)) {
            // Not made visible: SuitEditorAdjActivity's layout listener asks for a new layout on every pass.
            ActivityController<? extends BaseActivity> c = Robolectric.buildActivity(screen).create().start().resume();
            post("otherfeature", 5);
            assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
            post("formationfilter", 5);
            Intent filter = shadowOf(c.get()).getNextStartedActivityForResult().intent;
            assertEquals("com.formation.filter.activity.FilterActivity", filter.getComponent().getClassName());
            Bitmap filtered = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            filtered.eraseColor(0xFFFF00FF);
            ads.promo.BitmapHolder.getInstance().setBitmap(filtered);
            shadowOf(c.get()).receiveResult(filter, Activity.RESULT_OK, null);
            View shown = c.get().findViewById(screen == EditorActivity.class ? R.id.suitView : R.id.imageView);
            Bitmap got = shown instanceof com.view.SuitView ? ((com.view.SuitView) shown).inputBitmap
                    : ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap();
            assertEquals(0xFFFF00FF, got.getPixel(5, 5));
            c.pause().stop().destroy();
        }
        BaseActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        Field downloading = BaseActivity.class.getDeclaredField("downloading");
        downloading.setAccessible(true);
        // With downloading set through reflection, a status 2 update shows a progress dialog for 3
        // of 12 bytes, which is 25%, and a status 6 update closes it.
        downloading.set(editor, true);
        post("formationfilter", 2);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Please wait...25%", shadowOf(progress).getMessage().toString());
        post("formationfilter", 6);
        assertFalse(progress.isShowing());
    }

    /** Sends a split-install session update the way Google Play does, to Play Core's receiver. */
    private static void post(String module, int status) {
        // Each update reports 3 of 12 bytes for a single module. Idling lets the receiver's work
        // reach its listeners on the main thread.
        Bundle state = new Bundle();
        state.putInt("status", status);
        state.putLong("bytes_downloaded", 3);
        state.putLong("total_bytes_to_download", 12);
        state.putStringArrayList("module_names", new ArrayList<>(Arrays.asList(module)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                "com.google.android.play.core.splitinstall.receiver.SplitInstallUpdateIntentService")
                .putExtra("session_state", state));
        shadowOf(getMainLooper()).idle();
    }

    private static ActivityController<WomenSareMenu> start() {
        // All three permissions are granted each time. setup creates, starts, resumes and shows
        // the screen, and the idle drains the work posted during it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<WomenSareMenu> c = Robolectric.buildActivity(WomenSareMenu.class).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    private void config(String entries) throws Exception {
        File file = tmp.newFile();
        // entries is wrapped in braces to form a JSON object, and the property points the next
        // start at this file.
        Files.writeString(file.toPath(), "{" + entries + "}");
        System.setProperty("photosuit.remoteconfig", file.getPath());
    }

    /** Serves apps.json (this app and one app per icon) and each app's icon as <name>.png. */
    private String serve(Map<String, Integer> icons) throws Exception {
        StringBuilder apps = new StringBuilder("{\"status\":true,\"applist\":[");
        Map<String, byte[]> files = new HashMap<>();
        // Self is added only so apps.json also lists this app, and it is removed again before
        // returning.
        icons.put("Self", 0xFF00FF00);
        for (Map.Entry<String, Integer> e : icons.entrySet()) {
            String pkg = e.getKey().equals("Self") ? "com.womenfashion.photosuit" : "com.example." + e.getKey();
            // Each app is written with a trailing comma, which is dropped when the list is closed.
            // Icon URLs use the placeholder ICONS until the server's base is known.
            apps.append(String.format("{\"name\":\"%s\",\"package_name\":\"%s\",\"redirect_url\":\"https://play.google.com/store/apps/details?id=%s\","
                    + "\"app_icon_url\":\"ICONS/%s.png\"},", e.getKey(), pkg, pkg, e.getKey()));
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(e.getValue());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            files.put("/" + e.getKey() + ".png", png.toByteArray());
        }
        icons.remove("Self");
        // Port 0 lets the system pick a free port, read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        files.put("/apps.json", (apps.substring(0, apps.length() - 1) + "]}").replace("ICONS", base).getBytes());
        // Every request is answered with status 200 and the bytes stored for its path.
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return base;
    }

    private static boolean iconsShown(GridView grid, int count) {
        // Grid children exist only after layout, so fewer than count children means the grid is
        // not ready. Each cell's image must also have a drawable.
        if (grid.getChildCount() < count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.image_view)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static void assertSlides(View bg, String from, String to) throws Exception {
        // Layer 0 is the picture being left and layer 1 the one coming in. Each is compared pixel
        // for pixel with its asset, decoded afresh, and the asset name is used as the failure
        // message.
        TransitionDrawable slides = (TransitionDrawable) bg.getBackground();
        String[] names = {from, to};
        for (int i = 0; i < 2; i++) {
            Bitmap shown = ((BitmapDrawable) slides.getDrawable(i)).getBitmap();
            assertTrue(names[i], shown.sameAs(BitmapFactory.decodeStream(bg.getContext().getAssets().open("suits/" + names[i]))));
        }
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent started = null;
        // At most 200 rounds of idling then sleeping 20 ms, so starts triggered from background
        // threads are caught; null comes back if none appears.
        for (int i = 0; i < 200 && (started = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return started;
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, and set with a null
        // target needs a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
