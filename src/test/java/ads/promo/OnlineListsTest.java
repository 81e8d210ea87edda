/*
 * Drives the editor's online backgrounds, suits and stickers lists end to end under Robolectric.
 * Setup writes each list as a JSON file in a temporary bucket folder, serves matching 40x40
 * pictures in a single colour each from a local HTTP server, and points the app preferences at
 * both. Tests open a list from the editor's bottom menu, wait for tabs and thumbnails, tap items
 * and check the result by pixel colour. They also cover caching of the list per day and per kind,
 * the reward lock on the fifth page, offline reuse of cached pictures, and broken or missing list
 * files.
 */
package ads.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import testsupport.TestSupport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;

/**
 * The online backgrounds, suits and stickers lists of the editor: list files in the storage
 * stand-in's folder, pictures served by a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineListsTest {

    /**
     * Three distinct opaque colours, one per list kind, so a pixel read identifies which list a
     * picture came from; color() returning 0 never matches them.
     */
    private static final int BG = 0xFF2040C0, SUIT = 0xFF10A050, STICKER = 0xFFC02080;

    /**
     * TemporaryFolder gives each test fresh bucket and pics folders and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File bucket, pics;
    private HttpServer server;
    private EditorActivity editor;

    @Before
    public void setUp() throws IOException {
        bucket = tmp.newFolder("bucket");
        pics = tmp.newFolder("pics");
        // The tests rely on this property to make list paths such as lists/bg.txt resolve inside
        // bucket; tearDown clears it.
        System.setProperty("photosuit.storage", bucket.getPath());
        // Port 0 lets the system pick a free port, read back below when building the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Request paths map straight onto files under pics, so /suit/suits1/a.png serves
            // pics/suit/suits1/a.png.
            File f = new File(pics, ex.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A missing or empty file gets a 404; -1 tells the server no body follows.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppPrefs prefs = AppPrefs.getInstance();
        // Each kind has a list file relative to the storage root and a remote base URL for its
        // pictures, which share the server base.
        prefs.setBgFilePath("lists/bg.txt");
        prefs.setBgRemotePath(base + "bg");
        prefs.setSuitFilePath("lists/suits.txt");
        prefs.setSuitRemotePath(base + "suit/");
        prefs.setStickersFilePath("lists/stickers.txt");
        prefs.setStickersRemotePath(base + "sticker/");
        // Backgrounds get five pages, so the fifth page exists for the lock test, while suits and
        // stickers start with two.
        list("bg", 5, BG);
        list("suits", 2, SUIT);
        list("stickers", 2, STICKER);
        // Screen setup runs before the editor is built, as the editor lays out its lists on
        // creation.
        TestSupport.initScreen();
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("photosuit.storage");
    }

    /** lists/NAME.txt of n pages NAME1..NAMEn, each holding a.png of the colour. */
    private void list(String name, int n, int color) throws IOException {
        StringBuilder files = new StringBuilder(), details = new StringBuilder();
        // The picture folder is the list name without its final s, except bg, so suits gives suit
        // and matches the suit/ remote path.
        String dir = name.equals("bg") ? "bg" : name.substring(0, name.length() - 1);
        for (int i = 1; i <= n; i++) {
            // For n = 2 this builds "1":"suits1","2":"suits2", mapping tab numbers to page names.
            files.append(i > 1 ? "," : "").append('"').append(i).append("\":\"").append(name).append(i).append('"');
            // Each page lists a single picture, a.png.
            details.append(i > 1 ? "," : "").append('"').append(name).append(i).append("\":[\"a.png\"]");
            TestSupport.writePng(new File(pics, dir + "/" + name + i + "/a.png"), 40, 40, color);
        }
        File file = new File(bucket, "lists/" + name + ".txt");
        file.getParentFile().mkdirs();
        // For suits with n = 2 the file holds {"total_page":2,"files":{...},"details":{...}};
        // calling again overwrites the list for later fetches.
        Files.write(file.toPath(), ("{\"total_page\":" + n + ",\"files\":{" + files + "},\"details\":{" + details + "}}").getBytes());
    }

    private static int color(Drawable d) {
        // Reads pixel (0,0), enough because every served picture is a single colour.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
    }

    /** Taps bottom item 0 (suits), 1 (backgrounds) or 4 (stickers), and the panel's icon for 0 and 1. */
    private View open(int item) {
        // The bottom panel's first child holds the filter strip in its second child and frame_top
        // at the top.
        ViewGroup bottom = editor.findViewById(R.id.panel_bottommenu), root = (ViewGroup) bottom.getChildAt(0);
        ((ViewGroup) root.getChildAt(1).findViewById(R.id.ln_pn_filter_con)).getChildAt(item).performClick();
        // Suits and backgrounds first open a panel, and the list only appears after tapping that
        // panel's static icon; stickers open the list directly.
        if (item < 2) {
            ((ViewGroup) root.findViewById(R.id.frame_top)).getChildAt(0).findViewById(R.id.staticIcon).performClick();
        }
        // Idling the main looper lets the fragment transaction commit so the fragment tagged text
        // has a view.
        shadowOf(getMainLooper()).idle();
        return editor.getSupportFragmentManager().findFragmentByTag("text").getView();
    }

    private static String tabs(View list) {
        // Tab titles are joined with spaces, so five background pages read bg1 bg2 bg3 bg4 bg5; no
        // tabs gives an empty string.
        TabLayout tabs = list.findViewById(R.id.suitTab);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            s.append(i > 0 ? " " : "").append(tabs.getTabAt(i).getText());
        }
        return s.toString();
    }

    /** The page view of tab i, after selecting that tab. */
    private View page(int i) throws InterruptedException {
        ((TabLayout) editor.findViewById(R.id.suitTab)).getTabAt(i).select();
        // The tag follows FragmentPagerAdapter's naming of its page fragments, which only exist
        // once the pager has created them, hence the wait.
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("text").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.suit_view_pager + ":" + i) != null);
        return editor.getSupportFragmentManager().findFragmentByTag("text").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.suit_view_pager + ":" + i).getView();
    }

    /**
     * Checks the first page's thumbnail, taps it (shown must then hold and the picture be cached
     * under db), clears what it showed and taps it again offline: the cached file shows it.
     */
    private void tapTwice(int color, String db, String cached, Runnable clear, BooleanSupplier shown) throws Exception {
        // Only the first page's first thumbnail is used, so every kind needs at least one page.
        GridView grid = page(0).findViewById(R.id.gridView_suitchild);
        // Waits until the thumbnail has downloaded and shows the expected colour, not just until
        // the grid has children.
        waitFor(() -> grid.getChildCount() > 0 && color(((ImageView) grid.getChildAt(0)
                .findViewById(R.id.imageview_suit_frag_row)).getDrawable()) == color);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(shown);
        // The cached name joins page and file name, so page suits1 and a.png gives suits1a.png
        // under the given folder in app files.
        assertTrue(new File(editor.getFilesDir(), db + "/" + cached).length() > 0);
        clear.run();
        // With no active network the second tap can only succeed from the cached file.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitFor(shown);
        // No toast means the offline tap raised no error or no-network message.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backgroundsListPutsTheTappedPictureBehindThePhoto() throws Exception {
        View list = open(1);
        // Waiting on the exact tab titles proves the list file was parsed in its page order.
        waitFor(() -> tabs(list).equals("bg1 bg2 bg3 bg4 bg5"));
        ImageView background = editor.findViewById(R.id.img_bg);
        // The background is shown on the img_bg view's background, so clearing it to null makes
        // the offline tap observable.
        tapTwice(BG, "backgrounddb", "bg1a.png", () -> background.setBackground(null),
                () -> color(background.getBackground()) == BG);
    }

    @Test
    public void suitsListChangesTheSuit() throws Exception {
        // The editor shows a default suit first; waiting for it keeps that load from overwriting
        // the tapped suit later.
        ImageView suit = editor.findViewById(R.id.suit_src);
        waitFor(() -> suit.getDrawable() != null);
        View list = open(0);
        waitFor(() -> tabs(list).equals("suits1 suits2"));
        tapTwice(SUIT, "suitdb", "suits1a.png", () -> suit.setImageDrawable(null),
                () -> color(suit.getDrawable()) == SUIT);
    }

    @Test
    public void stickersListAddsTheTappedSticker() throws Exception {
        View list = open(4);
        waitFor(() -> tabs(list).equals("stickers1 stickers2"));
        View stickers = editor.findViewById(R.id.sticker_view_bear);
        // The sticker view is drawn to a bitmap and its centre pixel checked, so the clear step is
        // a no-op: a sticker added offline lands at the same place.
        tapTwice(STICKER, "stickerdb", "stickers1a.png", () -> { }, () -> {
            Bitmap shot = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
            stickers.draw(new Canvas(shot));
            return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2) == STICKER;
        });
    }

    @Test
    public void fifthPageStaysLockedUntilTheRewardThenStaysOpen() throws Exception {
        // Rewrites stickers to five pages before the editor fetches it, so the stickers list
        // checked at the end also has a fifth page.
        list("stickers", 5, STICKER);
        View list = open(1);
        waitFor(() -> tabs(list).split(" ").length == 5);
        // Pages before the fifth carry no lock overlay.
        assertEquals(View.GONE, page(3).findViewById(R.id.imageView_layout_suit).getVisibility());
        View lock = page(4).findViewById(R.id.imageView_layout_suit);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Delivering the reward through the ad instance is what hides the lock.
        MobileAds.getRewardedVideoAdInstance(editor).deliverReward(null);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, lock.getVisibility());

        editor.onBackPressed();
        View again = open(1);
        waitFor(() -> tabs(again).split(" ").length == 5);
        // The unlock survives closing and reopening the backgrounds list.
        assertEquals(View.GONE, page(4).findViewById(R.id.imageView_layout_suit).getVisibility());
        editor.onBackPressed();
        View stickers = open(4); // each list keeps its own locks
        waitFor(() -> tabs(stickers).split(" ").length == 5);
        assertEquals(View.VISIBLE, page(4).findViewById(R.id.imageView_layout_suit).getVisibility());
    }

    @Test
    public void listIsFetchedOncePerDayAndKeptPerKind() throws Exception {
        View list = open(1);
        waitFor(() -> tabs(list).split(" ").length == 5);
        page(4); // the last tab seen is kept per list
        // Changing the backgrounds list mid-test shows whether a reopened list is fetched again or
        // reused.
        list("bg", 2, BG);
        editor.onBackPressed();
        View suits = open(0);
        waitFor(() -> tabs(suits).equals("suits1 suits2"));
        // Opening suits shows its own list, not the cached backgrounds, and starts at tab 0 rather
        // than the backgrounds' last tab.
        assertEquals(View.GONE, suits.findViewById(R.id.nodata).getVisibility());
        assertEquals(0, ((TabLayout) suits.findViewById(R.id.suitTab)).getSelectedTabPosition());
        editor.onBackPressed();
        View cached = open(1);
        waitFor(() -> tabs(cached).split(" ").length == 5);
        // Same day: the cached five-page list is reused, ignoring the new file, and the last
        // viewed tab is restored.
        assertEquals(4, ((TabLayout) cached.findViewById(R.id.suitTab)).getSelectedTabPosition());
        editor.onBackPressed();
        // Stores a day of month that always differs from today (27 becomes 28, 28 becomes 1, 31
        // becomes 4), so the next open counts as a new day.
        editor.getSharedPreferences("womensrashhprefn", 0).edit()
                .putInt("cloudbgreadingdate", Calendar.getInstance().get(Calendar.DATE) % 28 + 1).apply();
        View nextDay = open(1);
        // The new day triggers a refetch, which picks up the two-page file.
        waitFor(() -> tabs(nextDay).equals("bg1 bg2"));
    }

    @Test
    public void brokenListFileShowsNoDataAndIsFetchedAgain() throws Exception {
        // Truncated JSON cannot be parsed.
        Files.write(new File(bucket, "lists/bg.txt").toPath(), "{\"total_page\":5".getBytes());
        View list = open(1);
        // A parse failure shows the no-data view instead of tabs.
        waitFor(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        list("bg", 2, BG);
        editor.onBackPressed();
        View again = open(1);
        // The broken read was not cached for the day, so the next open reads the repaired two-page
        // file.
        waitFor(() -> tabs(again).equals("bg1 bg2"));
    }

    @Test
    public void missingListFileShowsNoData() throws Exception {
        // Points backgrounds at a list file that does not exist.
        AppPrefs.getInstance().setBgFilePath("lists/none.txt");
        View list = open(1);
        TextView noData = list.findViewById(R.id.nodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No data available", noData.getText().toString());
        assertEquals("", tabs(list));
    }
}
