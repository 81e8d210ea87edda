/*
 * Exercises the sticker layer of the photo editor, and the text tool on the adjust screen, by
 * reading pixels back from drawings of the sticker layer's parent. Each test builds one activity
 * through editor or start, which fill act, sv and the layer centre cx, cy that every later helper
 * uses. Stickers are a 60 x 40 PNG, left half LEFT and right half RIGHT, so a pixel read shows
 * whether the sticker is there, which side is where, and whether it was mirrored. The frame's
 * remove handle is found by its colour near the sticker's first top-left corner. Touches are built
 * as MotionEvents in window coordinates and sent through the activity, followed by idle.
 */
package com.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.beldarex.EditorBitmapHolder;
import com.beldarex.SuitEditorAdjActivity;
import com.velrenix.womensaree.activity.EditorActivity;
import com.womenfashion.photosuit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.waitFor;
import static testsupport.TestSupport.idle;

/** Stickers and text on the photo; touches go in through the activity's window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {
    /**
     * Exact ARGB values the sticker is drawn with; onSticker compares for equality, so any scaling
     * that blends edges only matters away from the sampled points.
     */
    private static final int LEFT = 0xFFFF00FF, RIGHT = 0xFF00FFFF;
    private AppCompatActivity act;
    private StickerView sv;
    /**
     * Centre of the sticker layer in its own coordinates; a freshly added sticker is expected
     * centred there, spanning cx ± 30 and cy ± 20.
     */
    private float cx, cy;
    /**
     * Kept from the last ACTION_DOWN so that every later event of the same gesture carries that
     * down time.
     */
    private long downTime;

    @Test
    public void stickerFromListShowsOnPhotoWithFrame() throws Exception {
        addSticker();
        Bitmap shot = shot();
        // 15 px either side of the centre falls in the sticker's left and right halves.
        assertEquals(LEFT, shot.getPixel((int) cx - 15, (int) cy));
        assertEquals(RIGHT, shot.getPixel((int) cx + 15, (int) cy));
        assertTrue(handle(shot));
    }

    @Test
    public void stickerMissingFromCacheIsDownloadedAgainAfterAFailedTryAndCached() throws Exception {
        editor();
        byte[] png = stickerPng();
        int[] calls = {0};
        boolean[] up = {false};
        // Port 0 lets the system choose a free port, read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack1/sticker.png", x -> {
            boolean fail = !up[0];
            calls[0]++;
            // Answers 404 with no body until up is set, then 200 with the PNG; calls counts both
            // tries.
            x.sendResponseHeaders(fail ? 404 : 200, fail ? -1 : png.length);
            x.getResponseBody().write(fail ? new byte[0] : png);
            x.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            ((EditorActivity) act).addPathToView("stickerdb", base, "pack1/sticker.png");
            waitFor(() -> calls[0] > 0);
            // The first try must have failed and finished before the server starts serving, so the
            // second call is a new download.
            Thread.sleep(300); // the failed load ends
            idle();
            up[0] = true;
            ((EditorActivity) act).addPathToView("stickerdb", base, "pack1/sticker.png");
            waitFor(() -> onSticker(cx - 15, cy));
        } finally {
            server.stop(0);
        }
        // The cached name joins the path's parts without the slash: "pack1/sticker.png" becomes
        // stickerdb/pack1sticker.png.
        assertTrue(new File(act.getFilesDir(), "stickerdb/pack1sticker.png").length() > 0);
    }

    @Test
    public void textItemAddsTextOnPhoto() throws Exception {
        // The adjust screen is built with a 200 x 300 picture placed in the holder beforehand.
        EditorBitmapHolder.getInstance().setBitmap(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        start(Robolectric.buildActivity(SuitEditorAdjActivity.class).setup().get());
        ViewGroup items = act.findViewById(R.id.ln_pn_filter_con);
        // Item 4 of the adjust screen's strip opens the text input.
        items.getChildAt(4).performClick();
        idle();
        EditText input = act.findViewById(R.id.text_sticker_input);
        input.setText("Hello Saree");
        idle();
        View field = act.findViewById(R.id.text_sticker_root);
        Bitmap typed = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(typed));
        assertTrue(Arrays.stream(pixels(typed, input.getLeft(), input.getTop(), input.getWidth(), input.getHeight()))
                .filter(p -> (p & 0xFFFFFF) < 0x808080 && Color.red(p) < 0x80).count() > 100); // dark text on white
        act.findViewById(R.id.text_sticker_done).performClick();
        idle();
        assertNull(act.getSupportFragmentManager().findFragmentByTag("text"));
        // After Done the text overlay is gone and more than 20 pure white pixels lie in a 50 x 20
        // box around the layer centre.
        assertTrue(Arrays.stream(pixels(shot(), cx - 25, cy - 10, 50, 20)).filter(p -> p == 0xFFFFFFFF).count() > 20);
    }

    @Test
    public void dragMovesSticker() throws Exception {
        addSticker();
        gesture(MotionEvent.ACTION_DOWN, cx - 15, cy);
        // Moves by (50, 30): the point 15 px left of the old centre is now at (cx + 35, cy + 30).
        gesture(MotionEvent.ACTION_MOVE, cx + 35, cy + 30);
        gesture(MotionEvent.ACTION_UP, cx + 35, cy + 30);
        assertFalse(onSticker(cx - 15, cy));
        assertTrue(onSticker(cx + 35, cy + 30));
    }

    @Test
    public void pinchSizesAndRotatesSticker() throws Exception {
        addSticker();
        gesture(MotionEvent.ACTION_DOWN, cx - 20, cy);
        gesture(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        // Fingers 40 px apart and level move to 80 px apart and upright: twice the size and a
        // quarter turn.
        gesture(MotionEvent.ACTION_MOVE, cx, cy - 40, cx, cy + 40);
        assertTurnedAndDoubled();
    }

    @Test
    public void cornerHandleSizesAndRotatesSticker() throws Exception {
        addSticker();
        // Grabs the bottom-right corner at (cx + 30, cy + 20); moving it to (cx − 40, cy + 60)
        // doubles its distance from the centre (about 36 to 72 px) and turns it from 34° to 124°,
        // again twice the size and a quarter turn.
        gesture(MotionEvent.ACTION_DOWN, cx + 30, cy + 20);
        gesture(MotionEvent.ACTION_MOVE, cx - 40, cy + 60);
        assertTurnedAndDoubled();
    }

    @Test
    public void removeHandleDeletesSticker() throws Exception {
        addSticker();
        // Taps the selected sticker's top-left corner, where the remove handle sits.
        tap(cx - 30, cy - 20);
        assertFalse(onSticker(cx - 15, cy));
        assertFalse(handle(shot()));
    }

    @Test
    public void flipHandleMirrorsSticker() throws Exception {
        addSticker();
        // The top-right corner holds the flip handle; mirroring swaps which colour is left of
        // centre.
        tap(cx + 30, cy - 20);
        assertEquals(RIGHT, shot().getPixel((int) cx - 15, (int) cy));
        assertEquals(LEFT, shot().getPixel((int) cx + 15, (int) cy));
    }

    @Test
    public void backgroundTouchClearsSelectionAndStickerTouchSelects() throws Exception {
        addSticker();
        // (5, 5) lies far outside the sticker, so this touches the background.
        tap(5, 5);
        assertFalse(handle(shot()));
        tap(cx - 30, cy - 20); // no handles without a selection: this touch selects, removes nothing
        assertTrue(onSticker(cx - 15, cy));
        assertTrue(handle(shot()));
    }

    @Test
    public void listenerHearsEachAct() throws Exception {
        editor();
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records the name of each listener method called, in order, and returns
        // null for each.
        sv.setStickerListener((StickerView.StickerListener) Proxy.newProxyInstance(
                StickerView.class.getClassLoader(), new Class<?>[]{StickerView.StickerListener.class},
                (p, m, a) -> {
                    heard.add(m.getName());
                    return null;
                }));
        addSticker();
        tap(cx - 15, cy);
        tap(cx - 15, cy);
        gesture(MotionEvent.ACTION_DOWN, cx + 30, cy + 20);
        // Corner (30, 20) from the centre moves to (45, 30): scale 1.5 with no turn, so the
        // sticker now spans cx ± 45 and cy ± 30 and the later corner taps use those points.
        gesture(MotionEvent.ACTION_MOVE, cx + 45, cy + 30);
        gesture(MotionEvent.ACTION_UP, cx + 45, cy + 30);
        tap(5, 5);
        tap(cx + 15, cy);
        tap(cx + 45, cy - 30);
        tap(cx - 45, cy - 30);
        assertEquals(Arrays.asList("onStickerAdded", "onStickerTouched", "onStickerClicked", "onStickerTouched",
                "onStickerDoubleTapped", "onStickerResized", "onBackgroundTouched", "onStickerTouched",
                "onStickerClicked", "onStickerFlipped", "onStickerRemoved"), heard);
    }

    @Test
    public void saveSnapshotShowsStickersWithoutFrames() throws Exception {
        addSticker();
        // Save must draw the stickers into the snapshot without the selection frame.
        act.findViewById(R.id.ib_col_save).performClick();
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(SuitEditorAdjActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        Bitmap snap = EditorBitmapHolder.getInstance().getBitmapCopy();
        assertEquals(LEFT, snap.getPixel((int) cx - 15, (int) cy));
        assertFalse(handle(snap));
    }

    private void assertTurnedAndDoubled() {
        // Doubled and turned, the 60 x 40 sticker spans about ±40 across and ±60 down, so points
        // 50 px above and below are on it and 50 px to the right is not.
        assertTrue(onSticker(cx, cy + 50));
        assertTrue(onSticker(cx, cy - 50));
        assertFalse(onSticker(cx + 50, cy));
    }

    /** EditorActivity started with a photo, as the home screen starts it. */
    private void editor() throws Exception {
        // A second call reuses the activity already built, so a test may call editor before
        // addSticker.
        if (act != null) {
            return;
        }
        TestSupport.initScreen();
        File photo = TestSupport.writePng(new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(),
                "photo.png"), 200, 300, 0xFF203040);
        EditorActivity e = Robolectric.buildActivity(EditorActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().get();
        SuitView suit = e.findViewById(R.id.suitView);
        // Waits until the suit view holds the photo's bitmap before touching anything.
        waitFor(() -> suit.inputBitmap != null);
        shadowOf(e).getNextStartedActivity(); // the crop screen for the photo
        start(e);
    }

    private void start(AppCompatActivity a) {
        act = a;
        idle();
        sv = a.findViewById(R.id.sticker_view_bear);
        // Read after idle so the layer has been laid out and its size is not zero.
        cx = sv.getWidth() / 2f;
        cy = sv.getHeight() / 2f;
    }

    /** A 60x40 sticker, left half LEFT and right half RIGHT, cached under stickerdb and added. */
    private void addSticker() throws Exception {
        editor();
        File f = new File(act.getFilesDir(), "stickerdb/pack1sticker.png");
        // The file is written under its cache name before adding, so the sticker is expected to be
        // read from the cache rather than fetched from the given base URL.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), stickerPng());
        ((EditorActivity) act).addPathToView("stickerdb", "http://127.0.0.1:9/", "pack1/sticker.png");
        waitFor(() -> onSticker(cx - 15, cy));
    }

    private static byte[] stickerPng() {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(LEFT);
        Canvas c = new Canvas(b);
        // Clipping to x 30..59 paints only the right half RIGHT; the left half keeps LEFT.
        c.clipRect(30, 0, 60, 40);
        c.drawColor(RIGHT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Bitmap shot() {
        // Draws the layer's parent so the photo behind and the stickers above it appear together,
        // as on screen.
        View work = (View) sv.getParent();
        Bitmap b = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        work.draw(new Canvas(b));
        return b;
    }

    private boolean onSticker(float x, float y) {
        int p = shot().getPixel((int) x, (int) y);
        return p == LEFT || p == RIGHT;
    }

    /** Whether the remove handle shows at the sticker's top-left corner as first added. */
    private boolean handle(Bitmap shot) {
        // Scans a 24 x 24 box centred on (cx − 30, cy − 20), the first top-left corner, for the
        // handle's colour.
        return Arrays.stream(pixels(shot, cx - 42, cy - 32, 24, 24)).anyMatch(p -> p == 0xFFE53935);
    }

    private static int[] pixels(Bitmap b, float x, float y, int w, int h) {
        int[] px = new int[w * h];
        // Stride w copies exactly a w x h block starting at (x, y) into the array.
        b.getPixels(px, 0, w, (int) x, (int) y, w, h);
        return px;
    }

    private void tap(float x, float y) {
        gesture(MotionEvent.ACTION_DOWN, x, y);
        gesture(MotionEvent.ACTION_UP, x, y);
    }

    /** Sends a touch with the given pointers (view x, y pairs of the sticker layer) to the window. */
    private void gesture(int action, float... xy) {
        // Converts from sticker-layer coordinates to window coordinates, since events go to the
        // activity's window.
        int[] at = new int[2];
        sv.getLocationInWindow(at);
        // Pairs of values give the pointer count: two values for one finger, four for two.
        int n = xy.length / 2;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + at[0];
            coords[i].y = xy[2 * i + 1] + at[1];
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Only the first n pointer ids are used, so one finger gets id 0 and a second gets id 1;
        // each event is followed by idle so the view has handled it before the next.
        act.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n,
                new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

}
